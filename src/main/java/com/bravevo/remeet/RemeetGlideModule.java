package com.bravevo.remeet;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module: Glide's processor makes {@code GlideApp} from it. */
@GlideModule
public final class RemeetGlideModule extends AppGlideModule {
}
