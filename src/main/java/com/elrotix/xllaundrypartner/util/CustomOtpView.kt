/*
 * An EditText limited to numeric input of at most OTP_LENGTH characters. The otp property reads
 * and writes its text, and hasValidOTP accepts exactly four digits.
 */
package com.elrotix.xllaundrypartner.util

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * The 4-digit code field of the phone verification screen.
 */
class CustomOtpView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(OTP_LENGTH))
    }

    var otp: String
        get() = text.toString()
        set(value) = setText(value)

    fun resetOtp() {
        setText("")
    }

    fun hasValidOTP(): Boolean {
        // For example, "123" fails on length and "12a4" fails the digit test.
        return otp.length == OTP_LENGTH && otp.all { it.isDigit() }
    }

    companion object {
        const val OTP_LENGTH = 4
    }
}
