package app.jalvito

/**
 * Enumerates the possible core errors.
 *
 * Enumerable members:
 * - ERROR_LOADING_SHAZAM_CORE
 * - OUT_OF_MEMORY
 * - DEVICE_IO_ERROR
 */
enum class CoreError {
    /**
     * Declaration order fixes each ordinal; add new constants at the end.
     */
    ERROR_LOADING_SHAZAM_CORE,
    OUT_OF_MEMORY,
    DEVICE_IO_ERROR
}
