package forms

/** The login form's configuration, named in account/CallbackHandler's imports (now app.form.FormConfig). */
class FormConfig
