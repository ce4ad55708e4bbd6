/* Listening lines: reports each line's start time to the app, seeks on a tap, and highlights the playing line. */
if (!window.readerController) {
    window.readerController = {
        selectLine: function (id) {
            var lines = document.querySelectorAll('.line');
            for (var i = 0; i < lines.length; i++) {
                lines[i].style.backgroundColor = lines[i].id === id ? '#fde3e6' : '';
            }
        }
    };
    (function () {
        var lines = document.querySelectorAll('.line');
        for (var i = 0; i < lines.length; i++) {
            var line = lines[i];
            if (!line.id) line.id = 'line' + i;
            readBrowserApi.addLine(line.id, line.getAttribute('data-time'));
            line.addEventListener('click', function () {
                if (!window.listenoptions.isCatch) {
                    readBrowserApi.play(this.id, this.getAttribute('data-time'));
                }
            });
        }
    })();
}
