/*
 * Glide ResourceTranscoder that redeclares transcode, turning one Resource into another with the
 * given Options.
 */
package transform;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public interface Transformer extends ResourceTranscoder {
    Resource transcode(Resource resource , Options options);
}
