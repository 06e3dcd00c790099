// Replacement for GlideToVectorYou: its request builder is a Glide request that decodes SVG through androidsvg.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class GlideToVectorYou {
    /** The Glide instance the SVG decoder was added to. */
    private static Glide registeredOn;
    private Context context;

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Context context) {
        this.context = context;
        return this;
    }

    public RequestBuilder<PictureDrawable> getRequestBuilder() {
        Glide glide = Glide.get(context);
        synchronized (GlideToVectorYou.class) {
            if (registeredOn != glide) {
                glide.getRegistry()
                        .register(SVG.class, PictureDrawable.class, new SvgTranscoder())
                        .append(InputStream.class, SVG.class, new SvgDecoder());
                registeredOn = glide;
            }
        }
        return Glide.with(context).as(PictureDrawable.class);
    }

    private static class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
        @Override
        public boolean handles(InputStream source, Options options) {
            return true;
        }

        @Override
        public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
            try {
                return new SimpleResource<>(SVG.getFromInputStream(source));
            } catch (SVGParseException e) {
                throw new IOException("Cannot read SVG", e);
            }
        }
    }

    private static class SvgTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {
        @Override
        public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, Options options) {
            return new SimpleResource<>(new PictureDrawable(toTranscode.get().renderToPicture()));
        }
    }
}
