package checks

object NullChecks {
    @JvmStatic fun requireValue(value: Any?): Any = requireNotNull(value) { "Cannot return null from a non-@Nullable @Provides method" }
}
