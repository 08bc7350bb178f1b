package views

/** View helpers, named in account/CallbackHandler's imports (now View.setVisibility). */
class ViewHelper
