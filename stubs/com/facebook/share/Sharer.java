// Stand-in for Facebook's com.facebook.share.Sharer: the result of a stand-in share.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
