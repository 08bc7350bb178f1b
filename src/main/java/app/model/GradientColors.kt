package app.model

/** A selection option's value as forms read it: (option id, option value). */
typealias GradientColors = Pair<*, *>
