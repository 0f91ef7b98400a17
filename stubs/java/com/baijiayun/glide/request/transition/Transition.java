// Stand-in for the room SDK's bundled Glide transition type (no transitions are run; targets get null).
package com.baijiayun.glide.request.transition;

public interface Transition<R> {
}
