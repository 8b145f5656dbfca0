/*
 * Runs the settings screen: it inflates the view binding, then wires each row to navigation,
 * sharing, link opening, night mode or notification handling. Preferences and premium state come
 * from the Koin-provided component, which is resolved lazily on first use. Two activity result
 * launchers are registered in onCreate and unregistered in onDestroy. The notification permission
 * launcher feeds its result back into the notification switch and channel setup. The navigation
 * rows finish this screen before starting the next one.
 */
package com.obtetec.recognizer.activities

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import com.obtetec.recognizer.Helpers.ADS.AdConsentManager
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import com.obtetec.recognizer.R
import databinding.SettingsBinding
import androidx.activity.result.contract.ActivityResultContracts
import insets.InsetsHelper
import org.koin.android.ext.android.get
import window.WindowHelper

class Settings : AppCompatActivity() {

    lateinit var binding: SettingsBinding
    lateinit var requestNotificationPermissionLauncher: ActivityResultLauncher<String>
    lateinit var launchCall: ActivityResultLauncher<Intent>
    lateinit var adConsentManager: AdConsentManager

    /**
     * Resolved from Koin on the first read of value and reused after that; SYNCHRONIZED makes
     * concurrent first reads share one instance.
     */
    val koinDependencies: Lazy<AppKoinComponent> = lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) { get<AppKoinComponent>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowHelper.configureWindow(window, false)
        InsetsHelper.insetsViews(binding.root, 0, 20, 1, 20)

        adConsentManager = AdConsentManager.getInstance(applicationContext)
        // Must be registered during onCreate, before the activity reaches STARTED. Its callback
        // can only turn the switch on, and only when permission is granted by the time the
        // launched activity returns.
        launchCall =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (notificationPermissionGranted(this)) {
                    binding.notificationSwitch.isChecked = true
                }
            }
        // The consent row becomes visible and clickable only when the consent manager reports that
        // an update button is required.
        if (adConsentManager.isUpdateConsentButtonRequired(this as Activity)) {
            binding.consentLayout.visibility = View.VISIBLE
            binding.consentLayout.setOnClickListener {
                adConsentManager.updateConsent(
                    this as Activity, SettingsConsentListener(this)
                )
            }
        }

        // The comparison with true means that both null and false leave the subscription views as
        // inflated.
        if (koinDependencies.value.sharedPreferenceUtils.premium == true) {
            binding.subscriptionText.text = "subscription active"
            binding.subscriptionText.setTextColor(getColor(R.color.green))
            binding.premiumIcon.visibility = View.GONE
            binding.manageButton.visibility = View.VISIBLE

            // finish() runs first, so that leaving the subscription screen does not return to this
            // settings instance.
            binding.manageButton.setOnClickListener {
                finish()
                startActivity(Intent(this, SubscriptionActivity::class.java))
            }
        }

        requestNotificationPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                // On denial the switch is reset and the user is offered the app's notification
                // settings as the only way to grant it; on a grant the channel is created.
                if (!it) {
                    binding.notificationSwitch.isChecked = false
                    showNotificationPermissionDialog {
                        openAppNotificationSettings(this)
                    }
                } else createSilentNotificationChannel(this)
            }

        binding.helpText.setOnClickListener {
            finish()
            startActivity(Intent(this, NewFeature::class.java))
        }

        binding.favoritesRow.setOnClickListener {
            finish()
            startActivity(Intent(this, Favorites::class.java))
        }

        binding.privacyPolicyRow.setOnClickListener {
            finish()
            startActivity(Intent(this, Privacy_Policy::class.java))
        }

        binding.termsOfUseRow.setOnClickListener {
            finish()
            startActivity(Intent(this, TermsOfUse::class.java))
        }

        // Night Mode Toggle Logic
        val isNightModeEnabled =
            koinDependencies.value.sharedPreferenceUtils.getBoolean("isNightModeEnabled", false)
        // The stored flag is read once here, so the switch and the click handler below start from
        // the same value.
        binding.nightModeSwitch.isChecked = isNightModeEnabled

        binding.nightModeSwitch.setOnClickListener {
            // The new mode is the inverse of the value read when onCreate ran, not of the switch's
            // current state. For example, a stored false gives MODE_NIGHT_YES, and true is then
            // saved.
            val newMode = !isNightModeEnabled
            if (newMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            koinDependencies.value.sharedPreferenceUtils.setValue("isNightModeEnabled", newMode)
        }

        // By the time the click listener runs, the switch has already toggled, so isChecked is the
        // state the user just chose.
        binding.notificationSwitch.setOnClickListener {
            if (notificationPermissionGranted(this)) {
                val isChecked = binding.notificationSwitch.isChecked
                if (isChecked) createSilentNotificationChannel(this)
                else {
                    // Turning the switch off removes the ongoing notification channel by its id
                    // instead of only hiding the switch state.
                    deleteNotificationChannelById(
                        this,
                        Notification.ongoingNotificationChannelId
                    )
                }
            } else {
                // Without permission no channel change happens here. The launcher callback
                // unchecks the switch if the request is denied and creates the channel if granted.
                launchNotificationPermission(
                    this,
                    requestNotificationPermissionLauncher
                )
            }
        }

        // Sends a plain share intent through a chooser, using the content type, text and title
        // from MessageResouces.
        binding.shareRow.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = MessageResouces.contentType
            intent.putExtra(Intent.EXTRA_TEXT, MessageResouces.messageToSend)
            startActivity(Intent.createChooser(intent, MessageResouces.chooserTitle))
        }

        binding.rateAppRow.setOnClickListener {
            // Goes through openUrl, so a missing handler produces a toast instead of a crash.
            openUrl(
                MessageResouces.googlePlayLink
            )
        }

        binding.contactRow.setOnClickListener {
            // The same ACTION_VIEW path is used here, with MessageResouces.emailAddress parsed as
            // the Uri.
            openUrl(
                MessageResouces.emailAddress
            )
        }

        val version = "App Version : 2.7.9.1"
        binding.versionText.text = version
    }

    /**
     * Both launchers were assigned in onCreate, so they are initialized here and are released
     * before the superclass tears down.
     */
    override fun onDestroy() {
        launchCall.unregister()
        requestNotificationPermissionLauncher.unregister()
        super.onDestroy()
    }

    /**
     * Shows a custom titleless popup. The given function runs only when OK is pressed, and the
     * dialog is dismissed after it. Cancel, back or an outside touch dismiss the popup without
     * calling the function.
     */
    fun showNotificationPermissionDialog(function: () -> Unit) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.notification_permission_popup)
        // The transparent background lets the popup layout's own shape show instead of the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val title = dialog.findViewById<AppCompatTextView>(R.id.txt_title)
        title.text = "Notification Permission"
        val message = dialog.findViewById<AppCompatTextView>(R.id.txt_message)
        message.text =
            "Notification Permission was denied, Enable it in order to get notified when running background recognition."
        val btnCancel = dialog.findViewById<AppCompatTextView>(R.id.btnNo)
        btnCancel.text = "CANCEL"
        val swipeOFFButton = dialog.findViewById<AppCompatTextView>(R.id.btnYes)
        swipeOFFButton.text = "OK"
        swipeOFFButton.setOnClickListener { function.invoke(); dialog.dismiss() }
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.setCancelable(true)
        dialog.show()
        // After show(), the window width is set to the full display width in pixels, and the
        // height wraps the content.
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        /**
         * Extension on any Context. It builds an ACTION_VIEW intent from the string and shows a
         * short toast if no activity can handle it; other exceptions are not caught.
         */
        fun Context.openUrl(url: String) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No browser found", Toast.LENGTH_SHORT).show()
            }
        }

        const val ZERO: Int = 0
    }
}
