package app.preview.render;

import logging.Logger3;
import app.page.FontFile;
import com.airbnb.lottie.LottieListener;

/**
 * Logs Lottie failures. The kind chosen at construction decides which message is written.
 */
public final class LottieErrorLogger implements LottieListener<Throwable> {
    public final int kind;
    public final FontFile asset;

    public LottieErrorLogger(FontFile asset, int kind) {
        this.kind = kind;
        this.asset = asset;
    }

    @Override
    public final void onResult(Throwable error) {
        switch (this.kind) {
            // Id 0 logs the asset url with the throwable's message. Any other id logs only the
            // asset name.
            case 0:
                Logger3.logger.log("Exception in Lottie with url: %s -> %s", this.asset.url, error.getLocalizedMessage());
                return;
            default:
                Logger3.logger.log("LottieComposition error: %s", this.asset.name);
                return;
        }
    }
}
