package app.phone

typealias PhoneNumber = com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
