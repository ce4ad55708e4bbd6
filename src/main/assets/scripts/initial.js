/* Page setup shared by the reading and listening pages. Article text is made of lines:
   <p class="line" data-time="m:ss">...</p>; the app reads each line's start time through readBrowserApi. */
window.listenoptions = window.listenoptions || {
    isCatch: false,
    setCatch: function (b) { this.isCatch = !!b; }
};
