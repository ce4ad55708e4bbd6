/* Page set-up for the reading page (runs after jQuery): pictures fit the screen width, and links
 * show as plain text since the reader does not follow them. */
(function ($) {
    if (!$) return;
    $('img').css({'max-width': '100%', 'height': 'auto'});
    $('a').css({'color': 'inherit', 'text-decoration': 'none'});
})(window.jQuery);
