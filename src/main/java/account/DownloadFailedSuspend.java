package account;

import android.widget.Toast;

import com.tormenix.previewer.activities.BravoActivity;

import common.NoOpResult;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import functions.Lambda2;
import results.Results;
import scope.TaskScope;

/**
 * Shows a short toast with the failure message from the captured exception.
 */
public final class DownloadFailedSuspend extends SuspendBlock implements Lambda2 {
    public final Exception exception;
    public final BravoActivity activity;

    public DownloadFailedSuspend(BravoActivity bravoActivity, Exception exception, ResumeCallback completion) {
        super(2, completion);
        this.activity = bravoActivity;
        this.exception = exception;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new DownloadFailedSuspend(this.activity, this.exception, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        DownloadFailedSuspend downloadFailedSuspend = (DownloadFailedSuspend) create((TaskScope) scope, (ResumeCallback) completion);
        NoOpResult noOpResult = NoOpResult.INSTANCE;
        downloadFailedSuspend.invokeSuspend(noOpResult);
        // The value of invokeSuspend is discarded and unit is always returned.
        return noOpResult;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Results.checkResult(result);
        // If getLocalizedMessage is null, string concatenation makes the toast read "Download
        // failed: null".
        Toast.makeText(this.activity, "Download failed: " + this.exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        return NoOpResult.INSTANCE;
    }
}
