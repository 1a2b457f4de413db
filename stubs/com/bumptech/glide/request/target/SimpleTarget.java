// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): a target the caller implements onResourceReady for.
package com.bumptech.glide.request.target;

public abstract class SimpleTarget<Z> extends BaseTarget<Z> {
}
