package app.geo

/** What the phone-mask picker attaches to the number input: a country with its input pattern. */
abstract class PatternAttachment
