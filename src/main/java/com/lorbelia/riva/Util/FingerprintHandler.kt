/*
 * Each startAuth makes a new CancellationSignal and starts listening, and stopAuth cancels it.
 * Outcomes are routed by the type of the context given at construction: either of the two
 * LoginActivity classes gets the callback, and for any other context every outcome does nothing.
 */
package com.lorbelia.riva.Util

import android.annotation.TargetApi
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

/**
 * Listens for the fingerprint on the sign-in screen and hands the outcome to that screen's
 * callbacks: success signs in with the saved e-mail and password, a failure shows its message,
 * and a lockout shows the too-many-attempts text.
 */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintHandler(private val context: Context) : FingerprintManager.AuthenticationCallback() {
    private var cancellationSignal: CancellationSignal? = null

    fun startAuth(manager: FingerprintManager, cryptoObject: FingerprintManager.CryptoObject) {
        cancellationSignal = CancellationSignal()
        // A null handler delivers the callbacks on the main looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
    }

    fun stopAuth() {
        // Cancelling makes the system report FINGERPRINT_ERROR_CANCELED, which
        // onAuthenticationError drops, so stopping shows no message.
        cancellationSignal?.cancel()
        cancellationSignal = null
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        when (context) {
            is com.lorbelia.riva.login.LoginActivity -> context.onFingerPrintAutSuccess()
            is com.lorbelia.riva.LoginActivity -> context.onFingerPrintAutSuccess()
        }
    }

    override fun onAuthenticationFailed() {
        // Called for a finger that does not match. Scanning goes on afterwards, so this can fire
        // several times before a lockout.
        failure(context.getString(com.lorbelia.riva.R.string.login_unsuccessfull))
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        // Hints, such as a finger moved too fast, take the same path as a failure and show their
        // text.
        failure(helpString.toString())
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) return
        // Too many tries end in a lockout, which dismisses the fingerprint prompt instead of
        // showing errString; every other error shows its own text.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            when (context) {
                is com.lorbelia.riva.login.LoginActivity -> context.dismissFingerPrintWithErrorMsg()
                is com.lorbelia.riva.LoginActivity -> context.dismissFingerPrintWithErrorMsg()
            }
        } else {
            failure(errString.toString())
        }
    }

    private fun failure(message: String) {
        when (context) {
            is com.lorbelia.riva.login.LoginActivity -> context.onFingerPrintAutFailure(message)
            is com.lorbelia.riva.LoginActivity -> context.onFingerPrintAutFailure(message)
        }
    }
}
