/*
 * Reports an email verification result, its active-OTP flag and NextSteps follow-up.
 */
package com.jalvolia.android.data

data class EmailVerificationResponse(
    val message: String,
    val email: String,
    val action: String,
    val has_active_otp: Boolean,
    val next_steps: NextSteps
)
