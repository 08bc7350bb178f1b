package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.content.res.AssetManager
import android.net.Uri

/** Glide's fetcher of an asset path: streams for kind 1, file descriptors otherwise. */
fun k_2(assets: AssetManager, path: String, kind: Int): DataFetcher<*> =
    if (kind == 1) StreamAssetPathFetcher(assets, path) else FileDescriptorAssetPathFetcher(assets, path)

/** Glide's fetcher of a content/file URI: streams for kind 1, file descriptors otherwise. */
fun n_2(kind: Int, uri: Uri, resolver: ContentResolver?): DataFetcher<*> =
    if (kind == 1) StreamLocalUriFetcher(resolver, uri) else FileDescriptorLocalUriFetcher(resolver, uri)

/** Glide's fetcher of a content URI as an asset file descriptor (kind 0). */
fun a_2(resolver: ContentResolver, uri: Uri, kind: Int): DataFetcher<*> = AssetFileDescriptorLocalUriFetcher(resolver, uri)
