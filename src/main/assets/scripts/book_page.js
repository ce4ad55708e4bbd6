// Page script of the book reader. The chapter is laid out in CSS columns one screen wide; the
// app turns pages by scrolling the view. A tap on a word calls
// readBrowserApi.showTranslate(word, sentence, x, y) with x and y as fractions of the view size;
// any other tap calls readBrowserApi.bodyClick(). The page count goes to bookPage.setPageCount.
(function () {
    var mark = null;
    var wordChar = /[A-Za-z'\-]/;
    var sentenceEnd = /[.!?。！？;；]/;

    function hideResult() {
        if (mark && mark.parentNode) {
            mark.parentNode.replaceChild(document.createTextNode(mark.textContent), mark);
            mark.parentNode && mark.parentNode.normalize();
        }
        mark = null;
    }

    window.catchWord = { hideResult: hideResult };

    function reportPages() {
        var w = window.innerWidth || 1;
        var n = Math.ceil(document.documentElement.scrollWidth / w);
        if (window.bookPage) bookPage.setPageCount(n < 1 ? 1 : n);
    }

    function sentenceOf(text, start, end) {
        var s = start, e = end;
        while (s > 0 && !sentenceEnd.test(text.charAt(s - 1))) s--;
        while (e < text.length && !sentenceEnd.test(text.charAt(e))) e++;
        return text.substring(s, e < text.length ? e + 1 : e).replace(/^\s+|\s+$/g, '');
    }

    document.addEventListener('click', function (ev) {
        hideResult();
        var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(ev.clientX, ev.clientY) : null;
        var node = range ? range.startContainer : null;
        if (node && node.nodeType === 3) {
            var text = node.textContent, i = range.startOffset, s = i, e = i;
            while (s > 0 && wordChar.test(text.charAt(s - 1))) s--;
            while (e < text.length && wordChar.test(text.charAt(e))) e++;
            if (e > s && readBrowserApi.isCanCatchWord()) {
                var word = text.substring(s, e);
                var r = document.createRange();
                r.setStart(node, s);
                r.setEnd(node, e);
                mark = document.createElement('span');
                mark.style.backgroundColor = '#ffd54f';
                r.surroundContents(mark);
                readBrowserApi.showTranslate(word, sentenceOf(text, s, e),
                        String(ev.clientX / window.innerWidth), String(ev.clientY / window.innerHeight));
                return;
            }
        }
        readBrowserApi.bodyClick();
    }, false);

    window.addEventListener('load', reportPages, false);
})();
