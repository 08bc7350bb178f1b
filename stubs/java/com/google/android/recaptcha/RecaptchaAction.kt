// Stand-in for the reCAPTCHA SDK's action (not served): the name of the action a token is asked for.
package com.google.android.recaptcha

class RecaptchaAction(val action: String)
