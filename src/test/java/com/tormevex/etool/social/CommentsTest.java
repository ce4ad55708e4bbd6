package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubs.server.Social;

@RunWith(AppTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    private static Social.Comment stored(String content) {
        for (Social.Comment c : Social.COMMENTS) {
            if (content.equals(c.content)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void likingTwiceCountsOnce() {
        SocialSteps.signIn();
        CommentDataMan.getCommentDataMan().addUpComment("3");
        SocialSteps.waitFor(() -> CommentDataMan.getCommentDataMan().isUps("3"));
        CommentDataMan.getCommentDataMan().addUpComment("3");
        SocialSteps.settle();
        assertEquals(6, stored("听力语速刚好。").ups);
    }

    @Test
    public void countAndLatestComments() {
        final Object[] got = new Object[2];
        CommentDataMan.getCommentDataMan().listCommentSummary(1L, "book", listener(got, 0));
        CommentDataMan.getCommentDataMan().listLastestComment(1L, "book", listener(got, 1));
        SocialSteps.waitFor(() -> got[0] != null && got[1] != null);
        assertEquals("2", got[0]);
        assertEquals("同意，第三章尤其好。", ((List<Comment>) got[1]).get(0).getContent());
    }

    private static HttpModuleHandleListener listener(final Object[] got, final int i) {
        return new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                got[i] = datas;
            }

            public void onFail(Object input, String msg) {
            }
        };
    }

    @Test
    public void deletingAnothersCommentIsRefused() {
        SocialSteps.signIn();
        final Object[] got = new Object[1];
        CommentDataMan.getCommentDataMan().deleteComment("1", listener(got, 0));
        SocialSteps.waitFor(() -> got[0] != null);
        assertTrue(stored("这本书的词汇很适合高考。") != null);
    }

    private static Comment post(String content) {
        Comment c = new Comment();
        c.setSource("read");
        c.setTargetId("2");
        c.setToTargetId("0");
        c.setFromId("1");
        c.setContent(content);
        return c;
    }
}
