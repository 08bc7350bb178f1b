/*
 * Runs AppUtils.downloadToFile for one FontFile as a suspend block. invoke makes a fresh instance
 * with the given completion through create, then calls that instance's invokeSuspend with Unit.
 * The download's answer comes back directly, with no suspension in between.
 */
package account;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import functions.Lambda2;
import app.page.FontFile;
import kotlin.ResultKt;
import scope.TaskScope;
import app.support2.AppUtils;

/**
 * Suspend block with no suspension point; it downloads remote font data for the captured font in
 * one step.
 */
public final class DownloadFontSuspend extends SuspendBlock implements Lambda2 {
    public final FontFile font;

    public DownloadFontSuspend(FontFile font, ResumeCallback continuation) {
        super(2, continuation);
        this.font = font;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback continuation) {
        // Each start gets a fresh instance carrying the same font, so one block can be launched
        // more than once.
        return new DownloadFontSuspend(this.font, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // scope must be a TaskScope and completion a ResumeCallback, or these casts throw.
        return ((DownloadFontSuspend) create((TaskScope) scope, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure handed in as the result is rethrown here, so no download starts.
        ResultKt.throwOnFailure(result);
        return AppUtils.downloadToFile(this.font);
    }
}
