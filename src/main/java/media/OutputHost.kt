package media

typealias OutputHost = output.OutputFactory
