/* Page setup shared by the reading and listening pages. Article text is made of lines:
   <p class="line" data-time="m:ss">...</p>; the app reads each line's start time through readBrowserApi. */
window.listenoptions = window.listenoptions || {
    isCatch: false,
    setCatch: function (b) { this.isCatch = !!b; }
};

/* Page set-up for the reading page (runs after jQuery): pictures fit the screen width, and links
 * show as plain text since the reader does not follow them. */
(function ($) {
    if (!$) return;
    $('img').css({'max-width': '100%', 'height': 'auto'});
    $('a').css({'color': 'inherit', 'text-decoration': 'none'});
})(window.jQuery);
