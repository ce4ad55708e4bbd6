/* Catch-word mode: a tap on a word sends it to the app with the tap position as fractions of the page. */
if (!window.catchWordLoaded) {
    window.catchWordLoaded = true;
    document.addEventListener('click', function (e) {
        if (!window.listenoptions.isCatch) return;
        var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(e.clientX, e.clientY) : null;
        if (!range || range.startContainer.nodeType !== 3) {
            readBrowserApi.hideTranslate();
            return;
        }
        var text = range.startContainer.textContent, s = range.startOffset, t = s;
        while (s > 0 && /[A-Za-z'-]/.test(text.charAt(s - 1))) s--;
        while (t < text.length && /[A-Za-z'-]/.test(text.charAt(t))) t++;
        var word = text.substring(s, t);
        if (word) {
            readBrowserApi.showTranslate(word, String(e.clientX / window.innerWidth), String(e.clientY / window.innerHeight));
        } else {
            readBrowserApi.hideTranslate();
        }
    });
}
