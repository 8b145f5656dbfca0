/*
 * Main is the main screen, which records and names songs. A tap checks the microphone permission,
 * and each try then uses either the second recognizer or a streaming session. Setting that session
 * starts 48 kHz mono capture on its own thread. Results come back through onResult and onError and
 * the handle and show methods; these stop capture and reset the UI on the main thread. On a find
 * they also write the history and open Finded from findedActivityIntent. The companion flags are
 * volatile because the capture thread and the UI thread both touch them.
 */
package com.obtetec.recognizer.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import app.jalvito.Catalog
import app.jalvito.RecognitionSession
import callbacks.ActionCallback
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.obtetec.recognizer.Helpers.ADS.AdConsentManager
import com.obtetec.recognizer.Helpers.SearchHistoryDbHelper
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import com.obtetec.recognizer.R
import databinding.MainBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listeners.ActionListener
import org.koin.android.ext.android.get
import recognition.RecognitionResponse
import recognition.RecognizerConfig
import recognition.RecognizerListener
import app.dispatch.TaskDispatcher
import app.dispatch2.TaskRunnable
import recognition.SecondRecognizer

/**
 * The main screen: the record button names the song the microphone hears through the streaming
 * session (remote catalog, with the developer token) or, without a token, through the second
 * recognizer; a find goes to Finded and into the history.
 */
class Main : AppCompatActivity(), RecognizerListener {

    companion object {
        /**
         * Set true once recording starts, and false by stopCapture and onDestroy.
         * startAudioCapture returns early while it is true, so a second session never opens a
         * second recorder.
         */
        @Volatile
        var isAudioCapturing = false
        /**
         * True only while the second recognizer runs. stopCapture calls its a() only when this is
         * set, then clears it.
         */
        @Volatile
        var isRecognizing = false
        var isFirstRun = true
        /**
         * Set true at every onCreate and false as soon as the remote config check returns, whether
         * or not the fetch succeeded.
         */
        @Volatile
        var keepSplashOnScreen = true
        // The Spotify access token (fetchToken)
        var spotifyAccessToken = ""

        /** The developer token of the remote catalog: the stored one, else the one remote config brings. */
        suspend fun fetchShazamToken(main: Main): String? {
            val preferences = main.appComponent.sharedPreferenceUtils
            val token = preferences.getString("shaztokenfromfb", "")
            // A stored token is returned at once. An empty one triggers a remote config fetch, and
            // if that fetch fails the empty or null value is returned as it is.
            if (!token.isNullOrEmpty() || !main.appComponent.remoteConfiguration.checkRemoteConfigAsync()) {
                return token
            }
            // After a successful fetch the same key is read again, so the value it now holds is
            // returned.
            return preferences.getString("shaztokenfromfb", "")
        }
    }

    lateinit var binding: MainBinding
    /**
     * Resolved from Koin on first use; the synchronized lazy gives every thread the same instance.
     */
    val appComponent: AppKoinComponent by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<AppKoinComponent>() }
    lateinit var adConsentManager: AdConsentManager
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    lateinit var launchCall: ActivityResultLauncher<Intent>
    var adLifecycleOwner: SplashScreenViewProvider? = null
    var activeDialog: Dialog? = null

    /**
     * Each scope has a SupervisorJob, so one failing child does not cancel its siblings. onDestroy
     * cancels all three.
     */
    val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val errorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Cancelled whenever a try ends: no result, failure or a find.
     */
    var tokenJob: Job? = null

    /**
     * Built once; its extras are read by showBannerMessage, which starts a copy of it.
     */
    lateinit var findedActivityIntent: Intent
    var songTitle: String? = null
    var songArtist: String? = null
    /**
     * attemptCount goes up at each try. noResultCount goes up only while attemptCount is above
     * zero, and a find resets both to 0.
     */
    var attemptCount = 0
    var noResultCount = 0
    private var showRateDialog = false

    val spotifyTokenUrl = "https://accounts.spotify.com/api/token"
    /**
     * The "clicks" node that ClickResultContinuation writes the raised count to.
     */
    lateinit var clickRef: DatabaseReference

    lateinit var catalog: Catalog
    /**
     * Kotlin's DEFAULT_BUFFER_SIZE (8192 bytes), the floor for the recorder buffer.
     */
    val bufferSize = DEFAULT_BUFFER_SIZE
    var audioRecord: AudioRecord? = null
    private var session: RecognitionSession? = null

    /** A new streaming session starts feeding it from the microphone. */
    var currentSession: RecognitionSession
        get() = session ?: throw IllegalStateException("No recognition session")
        set(value) {
            // The session is stored before capture starts, so currentSession resolves as soon as
            // capture begins.
            session = value
            startAudioCapture()
        }

    /**
     * Created on the first fallback try and reused afterwards.
     */
    var recognizer: SecondRecognizer? = null

    /** After the splash, the consent step and the launch check: the first launch shows the tip panel. */
    val splashPr = ActionCallback {
        // checkLaunchAndShowAds raises LaunchCount before it runs this callback, so the very first
        // launch reads 1 and shows the panel.
        if (appComponent.sharedPreferenceUtils.getInt("LaunchCount", 0) <= 1) {
            binding.firstLayout.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reset before installSplashScreen, so the splash holds again if the activity is
        // recreated.
        keepSplashOnScreen = true
        // The androidx splash API has to be installed before super.onCreate.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        splashScreen.setKeepOnScreenCondition(TaskDispatcher(16))
        splashScreen.setOnExitAnimationListener { TaskRunnable(6, it, SplashFinishedListener(this)).run() }
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        findedActivityIntent = Intent(this, Finded::class.java)
        clickRef = FirebaseDatabase.getInstance().getReference("clicks")
        adConsentManager = AdConsentManager.getInstance(applicationContext)
        // Activity result launchers must be registered during onCreate. One callback class serves
        // both contracts, told apart by 0 and 1, hence the unchecked casts.
        @Suppress("UNCHECKED_CAST")
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            MainActivityResultCallback(this, 0) as ActivityResultCallback<Boolean>
        )
        @Suppress("UNCHECKED_CAST")
        launchCall = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            MainActivityResultCallback(this, 1) as ActivityResultCallback<androidx.activity.result.ActivityResult>
        )
        onBackPressedDispatcher.addCallback(this, BackPressHandler(this))

        // Each button hands its code to MainViewClickListener, which picks the action.
        binding.recordButton.setOnClickListener(MainViewClickListener(this, 2))
        binding.stopButton.setOnClickListener(MainViewClickListener(this, 5))
        binding.firstLayoutClose.setOnClickListener(MainViewClickListener(this, 3))
        binding.secondLayoutStart.setOnClickListener(MainViewClickListener(this, 7))
        binding.settingsButton.setOnClickListener(MainViewClickListener(this, 4))
        binding.historyButton.setOnClickListener(MainViewClickListener(this, 6))
        // The popup is built anew on each tap of the menu button.
        binding.menuButton.setOnClickListener { view ->
            val popup = PopupMenu(this, view)
            popup.menuInflater.inflate(R.menu.main_menu, popup.menu)
            popup.setOnMenuItemClickListener(MainMenuItemClickListener(this))
            popup.show()
        }
        // Starts in the idle state: record enabled, stop and progress hidden.
        setListeningUi(false)

        // The splash holds while remote config is fetched; a newer version code there offers the
        // update dialog.
        activityScope.launch {
            val fetched = appComponent.remoteConfiguration.checkRemoteConfigAsync()
            keepSplashOnScreen = false
            // The update dialog needs both a successful fetch and a higher stored code. For
            // example, fbversioncode 42 against an installed 40 offers the update; a failed fetch
            // skips it even when the stored value is higher.
            if (fetched && appComponent.sharedPreferenceUtils.getInt("fbversioncode", 0) > versionCode()) {
                MainBackgroundTask(this@Main, 2).run()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from a find: ask for a rating once.
        if (showRateDialog) {
            // Cleared before the post, so one find asks for a rating once. The post runs the
            // dialog after the resumed layout pass.
            showRateDialog = false
            binding.root.post(MainBackgroundTask(this, 0))
        }
    }

    override fun onDestroy() {
        // The capture flag is cleared before the recorder is released and the scopes are
        // cancelled.
        isAudioCapturing = false
        audioRecord?.release()
        audioRecord = null
        recognizer?.a()
        activityScope.cancel()
        ioScope.cancel()
        errorScope.cancel()
        adConsentManager.cleanup()
        super.onDestroy()
    }

    /**
     * The legacy int versionCode is what gets compared with "fbversioncode".
     */
    @Suppress("DEPRECATION")
    private fun versionCode() = packageManager.getPackageInfo(packageName, 0).versionCode

    /** The consent step after the splash; its end runs the launch check. */
    fun showConsentForm(splashScreenView: SplashScreenViewProvider) {
        adConsentManager.obtainConsentAndShow(this, object : ActionListener {
            override fun onActionTaken() {
                // The splash view is removed only once consent ends; the launch check runs after
                // that.
                splashScreenView.remove()
                activityScope.launch { checkSplashLaunch() }
            }

            override fun onSubsBtnClicked() {
                // The subscription result comes back through MainActivityResultCallback code 1.
                launchCall.launch(Intent(this@Main, SubscriptionActivity::class.java))
            }
        })
    }

    /**
     * Counts the launch ("LaunchCount", read by MainApplication's app-open ad rules on the next
     * start), loads the interstitial for later, then runs the callback.
     */
    fun checkLaunchAndShowAds(callback: ActionCallback) {
        val preferences = appComponent.sharedPreferenceUtils
        // The count is raised before the callback runs, so splashPr reads the new value.
        preferences.setInt("LaunchCount", preferences.getInt("LaunchCount", 0) + 1)
        appComponent.admobInterstitialAds.loadAgainInterstitialAd(this)
        callback.onAction()
    }

    fun checkPermissionAndStart() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // With permission granted, the try runs on the main scope. Otherwise the request's
            // answer goes to MainActivityResultCallback code 0.
            activityScope.launch(block = MainPermissionSuspendLambda(this))
        } else {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    /** One try: the streaming session when there is a developer token, else the second recognizer. */
    suspend fun startRecognition() {
        // Counted before anything can fail, so handleRecognitionResult counts this try's miss.
        attemptCount++
        setListeningUi(true)
        val token = fetchShazamToken(this)
        // A null or empty token starts the second recognizer; sessionStart runs after this check
        // on every try.
        if (token.isNullOrEmpty()) {
            startSecondRecognizer()
        }
        sessionStart(this)
    }

    private suspend fun startSecondRecognizer() {
        if (recognizer == null) {
            recognizer = SecondRecognizer(RecognizerConfigLambda(this, 0).invoke() as RecognizerConfig)
        }
        // Set before the start, so stopCapture can shut it down mid-start.
        isRecognizing = true
        // Anything other than true, including null, clears the flag and reports a failure (code 0,
        // from the second recognizer).
        if (StartRecognitionTask(this).run() != true) {
            isRecognizing = false
            handleRecognitionResult(0, true)
        }
    }

    private fun startAudioCapture() {
        if (isAudioCapturing) return
        try {
            // If the minimum came out as 3840 bytes, the buffer would be max(3840, 8192) * 2 =
            // 16384 bytes.
            val minimum = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            val record = AudioRecord(
                MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minimum, bufferSize) * 2
            )
            // Any earlier recorder is released before the new one replaces it.
            audioRecord?.release()
            audioRecord = record
            record.startRecording()
            isAudioCapturing = true
            // The flag is set before the capture thread starts, so that thread sees capture as on.
            Thread(MainBackgroundTask(this, 1), "audio-capture").start()
        } catch (e: SecurityException) {
            // Without microphone access the recorder throws. The message is shown and the flag
            // stays false.
            showErrorMessage(e.message)
        }
    }

    private fun stopCapture() {
        isAudioCapturing = false
        // stop() is called only while recording, since AudioRecord throws on stopping a recorder
        // that is not recording. The recorder is kept and released by the next start or by
        // onDestroy.
        audioRecord?.let { if (it.recordingState == AudioRecord.RECORDSTATE_RECORDING) it.stop() }
        if (isRecognizing) {
            recognizer?.a()
            isRecognizing = false
        }
    }

    fun setListeningUi(listening: Boolean) {
        // Callers include coroutines and recognizer callbacks, so the views are updated on the UI
        // thread.
        runOnUiThread {
            // The try-again panel is hidden only when listening starts; going idle leaves it as it
            // is.
            if (listening) binding.secondLayout.visibility = View.GONE
            binding.recordButton.isEnabled = !listening
            binding.stopButton.visibility = if (listening) View.VISIBLE else View.GONE
            binding.listeningProgress.visibility = if (listening) View.VISIBLE else View.GONE
            binding.statusText.setText(if (listening) R.string.listening else R.string.tap_to_find)
        }
    }

    /**
     * code 1: no result; anything else: the recognizer failed. It counts against the tries in
     * progress: none once ParseMetadataTask has reset both counters after two tries.
     */
    fun handleRecognitionResult(code: Int, fromSecondRecognizer: Boolean) {
        runOnUiThread {
            // For example, a first try with no result leaves attemptCount 1 and noResultCount 1.
            if (attemptCount > 0) noResultCount++
            stopCapture()
            tokenJob?.cancel()
            setListeningUi(false)
            binding.statusText.setText(if (code == 1) R.string.no_result else R.string.recognition_failed)
            // The "try again" panel (code 7 hides it and starts again)
            binding.secondLayout.visibility = View.VISIBLE
        }
    }

    fun showErrorMessage(message: String?) {
        runOnUiThread {
            stopCapture()
            setListeningUi(false)
            // A null message falls back to the generic failure text, both here and in the toast.
            binding.statusText.text = message ?: getString(R.string.recognition_failed)
            Toast.makeText(this, message ?: getString(R.string.recognition_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /** The find is complete: it goes into the history and the result screen opens. */
    fun showBannerMessage(artworkUrl: String?) {
        runOnUiThread {
            stopCapture()
            tokenJob?.cancel()
            setListeningUi(false)
            // A find resets both try counters.
            attemptCount = 0
            noResultCount = 0
            binding.statusText.text = "${songTitle ?: ""} - ${songArtist ?: ""}"
            val extras = findedActivityIntent
            // The row is built from the extras already put on findedActivityIntent, plus a local
            // "yyyy-MM-dd HH:mm" timestamp; use closes the helper.
            SearchHistoryDbHelper(this).use { it.addToHistory(
                artworkUrl ?: "",
                extras.getStringExtra("ISCR"),
                extras.getStringExtra("TITLE"),
                extras.getStringExtra("ARTIST"),
                extras.getStringExtra("Spotify_ID"),
                extras.getStringExtra("Deezer_ID"),
                extras.getStringExtra("Youtube_ID"),
                extras.getStringExtra("APPLEMUSICURL"),
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
            ) }
            // Set before leaving, so onResume on the way back shows the rating dialog.
            showRateDialog = true
            // A copy is started because findedActivityIntent is reused for later finds.
            startActivity(Intent(findedActivityIntent))
        }
    }

    fun openPlayStore() {
        try {
            // Opens the store app's page; without a store app, the web page is opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MessageResouces.googlePlayLink)))
        }
    }

    override fun onResult(response: RecognitionResponse) {
        // The finished recognizer is reset so that the next try starts a new one.
        stopCapture()
        activityScope.launch {
            // Only the response is passed; the other sources stay null.
            ParseMetadataTask(response, null, this@Main, null, null, null, null).run()
        }
    }

    override fun onError(message: String) {
        stopCapture()
        // TaskRunnable code 7 carries the message on to the UI.
        TaskRunnable(7, this, message).run()
    }
}
