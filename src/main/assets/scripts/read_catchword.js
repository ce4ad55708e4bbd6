/* Word catching for the reading page: a tap on a word sends the word and the tap position (as
 * fractions of the page's visible width and height) to readBrowserApi.showTranslate; a tap on
 * no word calls readBrowserApi.hideTranslate. */
(function () {
    if (window.readCatchWordInstalled) return;
    window.readCatchWordInstalled = true;
    function wordAt(x, y) {
        var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(x, y) : null;
        if (!range || range.startContainer.nodeType != 3) return '';
        var text = range.startContainer.textContent, i = range.startOffset, s = i, e = i;
        while (s > 0 && /[A-Za-z'-]/.test(text.charAt(s - 1))) s--;
        while (e < text.length && /[A-Za-z'-]/.test(text.charAt(e))) e++;
        return text.substring(s, e).replace(/^['-]+|['-]+$/g, '');
    }
    document.addEventListener('click', function (ev) {
        var word = wordAt(ev.clientX, ev.clientY);
        if (word) {
            readBrowserApi.showTranslate(word, String(ev.clientX / window.innerWidth), String(ev.clientY / window.innerHeight));
        } else {
            readBrowserApi.hideTranslate();
        }
    }, false);
})();
