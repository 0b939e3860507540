// 正文页：内容来自桥 news（DetailNewsActivity / NewsDetailActivity 的 myNews）
function showNews() {
	document.getElementById('title').innerHTML = esc(news.getTitle());
	document.getElementById('info').innerHTML = esc(news.getEditor()) + '&nbsp;&nbsp;' + esc(news.getPostdate());
	var box = document.getElementById('content');
	box.innerHTML = news.getContent();
	var imgs = box.getElementsByTagName('img');
	for (var i = 0; i < imgs.length; i++) {
		var img = imgs[i];
		img.setAttribute('data-src', img.getAttribute('src'));
		if (!img.getAttribute('onclick'))
			img.onclick = function() {
				news.setImages(this.getAttribute('data-src'));
			};
	}
}

// DownloadWebImg：图片已存到本地后换成本地地址
function setLocalImg(src, local) {
	var imgs = document.getElementById('content').getElementsByTagName('img');
	for (var i = 0; i < imgs.length; i++)
		if (imgs[i].getAttribute('data-src') == src)
			imgs[i].src = local;
}
