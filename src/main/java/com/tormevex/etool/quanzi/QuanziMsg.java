package com.tormevex.etool.quanzi;

import com.tormevex.etool.listen.Comment;

/**
 * One circle post: a comment shown in a circle feed.
 */
public class QuanziMsg extends Comment {
}
