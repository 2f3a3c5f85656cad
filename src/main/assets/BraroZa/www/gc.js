// The plainest SDK page: reads the "#!" parameters the app puts in its address, loads the page
// titles of the language and tells the app, through the bridge KLWebView adds (window.KLBridge),
// which page it shows and that it is ready.
var gc = window.gc = {};

// Values stay as the address has them, like BraroZaUtil.getParam reads them.
gc.params = {};
location.hash.replace(/^#!/, '').split('&').forEach(function (part) {
	var i = part.indexOf('=');
	if (i > 0) {
		gc.params[part.substring(0, i)] = part.substring(i + 1);
	}
});

// Calls method of the app's plugin com.braroza.webview.plugins.<plugin> with args; a result the
// plugin sends later goes to callback(isSuccess, data).
gc.callbacks = {};
gc.lastRequestId = 0;
gc.exec = function (plugin, method, args, callback) {
	var requestId = ++gc.lastRequestId;
	if (callback) {
		gc.callbacks[requestId] = callback;
	}
	return window.KLBridge.exec(plugin, method, requestId, JSON.stringify(args || []));
};
gc.onPluginResult = function (requestId, isSuccess, data) {
	var callback = gc.callbacks[requestId];
	if (callback) {
		callback(isSuccess, data);
	}
};

// Events of the app (start, stop, a bottom button) arrive as document events "gc.<event>".
gc.onPageEvent = function (event, data) {
	document.dispatchEvent(new CustomEvent('gc.' + event, {detail: data}));
};

// The app's back button and back key call this.
gc.historyBack = function () {
	gc.exec('BraroZa', 'historyBack', []);
};

// The app's pull-to-refresh calls this; the plain page has nothing to reload and ends the refresh.
gc.pullToRefresh = function () {
	gc.exec('BraroZaUi', 'closeRefresh', []);
};

var langScript = document.createElement('script');
langScript.src = 'langs/' + gc.params.lang + '/lang.js';
langScript.onload = function () {
	var page = gc.params.page;
	var info = gc.pageInfos[page];
	document.getElementById('title').textContent = info ? info[0] : page;
	gc.exec('BraroZa', 'redirectPage', [page]);
	gc.exec('BraroZa', 'loadPageReady', []);
};
document.head.appendChild(langScript);
