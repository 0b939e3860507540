// 页面共用：正文字号（NewsApplication.SetTextSize 调用）与转义
function setSize(px) {
	document.body.style.fontSize = px + 'px';
}
function showSuperBigSize() { setSize(22); }
function showBigSize() { setSize(19); }
function showMidSize() { setSize(16); }
function showSmallSize() { setSize(14); }

function esc(s) {
	return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;')
		.replace(/>/g, '&gt;').replace(/"/g, '&quot;').replace(/'/g, '&#39;');
}
