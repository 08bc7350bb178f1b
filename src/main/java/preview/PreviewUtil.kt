package preview

/** What SaltoHelpers.previewUtil holds; nothing sets it yet. */
class PreviewUtil
