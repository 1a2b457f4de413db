// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): the transition handed with a resource; the stand-in never animates and passes null.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
