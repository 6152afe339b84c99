/*
 * Models a board post as fixed data, apart from its poll state. A Post holds ordered Content items
 * whose type string says what their payload T is, and ArticleListBuilder switches on that string
 * to wrap each one into a row. Poll is the only mutable part: the reader's votes live in a set of
 * subject numbers, and each Subject's count can be replaced. This lets VoteViewHolder toggle a
 * vote, send it and redraw with the server's count.
 */
package com.naver.plug.moot.model.Post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A moot board post: title, writer, contents in order, likes and the reader's own emotion.
 */
public class Post {
    private final long postNo;
    private final String title;
    private final String writerName;
    private final int likeCount;
    private final Viewer viewer;
    /**
     * Order matters: rows are built in this order, and translated texts are matched to text
     * contents by their position among the text items.
     */
    private final List<Content<?>> contents;

    public Post(long postNo, String title, String writerName, int likeCount, Viewer viewer, List<Content<?>> contents) {
        this.postNo = postNo;
        this.title = title;
        this.writerName = writerName;
        this.likeCount = likeCount;
        this.viewer = viewer;
        this.contents = contents;
    }

    public long getPostNo() {
        return postNo;
    }

    public String getTitle() {
        return title;
    }

    public String getWriterName() {
        return writerName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public Viewer getViewer() {
        return viewer;
    }

    public List<Content<?>> getContents() {
        return contents;
    }

    public static class Viewer {
        public enum EMOTION {
            NONE, LIKE
        }

        private final EMOTION emotion;

        public Viewer(EMOTION emotion) {
            this.emotion = emotion;
        }

        public EMOTION getEmotion() {
            return emotion;
        }
    }

    /**
     * One content of a post; type is text, photo, giphy, meme, video (a VideoAttachment), poll or snippet.
     */
    public static class Content<T> {
        /**
         * Matched as an exact, case-sensitive string by ArticleListBuilder, and any value it does
         * not list becomes an unsupported row.
         */
        public final String type;
        private final T content;

        public Content(String type, T content) {
            this.type = type;
            this.content = content;
        }

        public T getContent() {
            return content;
        }

        public static class Photo {
            public final String url;
            public final int width;
            public final int height;

            public Photo(String url, int width, int height) {
                this.url = url;
                this.width = width;
                this.height = height;
            }
        }

        public static class Snippet {
            public final String url;
            public final String title;

            public Snippet(String url, String title) {
                this.url = url;
                this.title = title;
            }
        }

        public static class Poll {
            public final List<Subject> subjects;
            /**
             * Starts empty and the constructor does not fill it, so isMyVote is false for every
             * subject until toggleMyVote runs.
             */
            private final Set<Long> myVotes = new HashSet<>();

            public Poll(List<Subject> subjects) {
                // Copies the given list into a new ArrayList, so later adds or removes on the
                // caller's list do not change subjects.
                this.subjects = new ArrayList<>(subjects);
            }

            public boolean isMyVote(long subjectNo) {
                return myVotes.contains(subjectNo);
            }

            /**
             * remove returns false when the number was absent, and the number is then added
             * instead. For example, toggling 5 adds it, and toggling 5 again removes it, which
             * leaves the set as it started.
             */
            public void toggleMyVote(long subjectNo) {
                if (!myVotes.remove(subjectNo)) {
                    myVotes.add(subjectNo);
                }
            }

            public static class Subject {
                private final long subjectNo;
                public final String text;
                /**
                 * Not final, because a vote response overwrites it through setVoteCount.
                 */
                private int voteCount;

                public Subject(long subjectNo, String text, int voteCount) {
                    this.subjectNo = subjectNo;
                    this.text = text;
                    this.voteCount = voteCount;
                }

                public long getSubjectNo() {
                    return subjectNo;
                }

                public int getVoteCount() {
                    return voteCount;
                }

                public void setVoteCount(int voteCount) {
                    this.voteCount = voteCount;
                }
            }
        }
    }
}
