/*
 * Suspend block that shows a short toast on the given BravoActivity reporting a failed download,
 * with the exception's localized message appended. invoke creates a fresh instance bound to the
 * completion and runs its body straight away.
 */
package account;

import android.widget.Toast;

import com.tormenix.previewer.activities.BravoActivity;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import functions.Lambda2;
import kotlin.ResultKt;
import scope.TaskScope;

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
        Unit unit = Unit.INSTANCE;
        // The body's return value is discarded, and the caller always receives Unit.
        downloadFailedSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed value carries a failure, so the toast appears only after a
        // successful resume.
        ResultKt.throwOnFailure(result);
        Toast.makeText(this.activity, "Download failed: " + this.exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
