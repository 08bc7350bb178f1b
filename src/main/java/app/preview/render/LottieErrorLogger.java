package app.preview.render;

import logging.Logger3;
import app.page.FontFile;
import com.airbnb.lottie.LottieListener;

/**
 * Logs Lottie failures. The kind chosen at construction decides which message is written.
 */
public final class LottieErrorLogger implements LottieListener<Throwable> {
    public final int kind;
    public final FontFile request;

    public LottieErrorLogger(FontFile fontFile, int kind) {
        this.kind = kind;
        this.request = fontFile;
    }

    @Override
    public final void onResult(Throwable obj) {
        switch (this.kind) {
            // Id 0 logs the request url with the throwable's message. Any other id logs only the
            // request name.
            case 0:
                Throwable error = obj;
                FontFile fontFile = this.request;
                Logger3.logger.log("Exception in Lottie with url: %s -> %s", fontFile.url, error.getLocalizedMessage());
                return;
            default:
                Logger3.logger.log("LottieComposition error: %s", this.request.name);
                return;
        }
    }
}
