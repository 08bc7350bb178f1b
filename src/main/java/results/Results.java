package results;

public final class Results {
    private Results() {
    }

    /** Rethrows the failure that a block was resumed with; a plain value passes. */
    public static void checkResult(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
