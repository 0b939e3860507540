// 评论页：数据来自桥 comments 的 gcs()，格式见 stubs/server/NewsServer.java 的 clist()
// mode: 'new' comment.html, 'hot' comment_hot.html, 'day' comments_hot.html, 'my' my_comment.html
var mode, shown = 0, total = 0, minrid = 0, page = 1, replyRid = 0, voted = {};

function parse(s) {
	if (!s || s == '0')
		return null;
	try {
		var d = JSON.parse(s);
		return d && d.All && d.All.length ? d : null;
	} catch (e) {
		return null;
	}
}

function item(c) {
	var h = '<div class="cmt"><div class="info"><span class="user">' + esc(c.username) + '</span>&nbsp;&nbsp;';
	if (c.dev)
		h += '来自 ' + esc(c.dev) + '&nbsp;&nbsp;';
	h += esc(c.postdate) + '</div>';
	if (c.quote)
		h += '<div class="quote">回复 ' + esc(c.quote.username) + '：' + esc(c.quote.content) + '</div>';
	h += '<div class="text">' + esc(c.content).replace(/\n/g, '<br/>') + '</div>';
	if (mode == 'day' || mode == 'my')
		h += '<div class="src"><a onclick="look(' + c.tid + ')">原文：' + esc(c.title) + '</a></div>';
	h += '<div class="ops"><a onclick="vote(' + c.tid + ',' + c.rid + ',\'support\',this)">支持(<span>' + (c.support || 0) + '</span>)</a>'
		+ '<a onclick="vote(' + c.tid + ',' + c.rid + ',\'oppose\',this)">反对(<span>' + (c.oppose || 0) + '</span>)</a>';
	if (mode == 'new' || mode == 'hot')
		h += '<a onclick="reply(' + c.rid + ')">回复</a><a onclick="comments.PostReport(' + c.rid + ')">举报</a>';
	return h + '</div></div>';
}

function add(d) {
	var h = '';
	for (var i = 0; i < d.All.length; i++) {
		var c = d.All[i];
		h += item(c);
		if (minrid == 0 || c.rid < minrid)
			minrid = c.rid;
	}
	shown += d.All.length;
	total = d.count;
	document.getElementById('list').innerHTML += h;
	document.getElementById('more').style.display = (mode == 'new' || mode == 'my') && shown < total ? 'block' : 'none';
}

function showComments(m) {
	mode = m;
	var d = parse(comments.gcs());
	if (!d) {
		document.getElementById('list').innerHTML = '<div class="tip">暂无评论</div>';
		return;
	}
	add(d);
	if (mode == 'new' || mode == 'hot')
		comments.UpdateCommentsCount(d.count);
}

// 加载更多
function more() {
	var d = parse(mode == 'my' ? comments.NextPageComments(String(page + 1)) : comments.getNextComments(comments.strTid(), String(minrid)));
	if (!d) {
		document.getElementById('more').style.display = 'none';
		comments.ShowInfo('没有更多评论了');
		return;
	}
	page++;
	add(d);
}

function vote(tid, rid, act, a) {
	if (voted[rid]) {
		comments.ShowInfo('您已经表过态了');
		return;
	}
	voted[rid] = 1;
	var n = a.getElementsByTagName('span')[0];
	n.innerHTML = parseInt(n.innerHTML, 10) + 1;
	if (mode == 'day' || mode == 'my')
		comments.PostVote(tid, rid, act);
	else
		comments.PostVote(rid, act);
}

function look(tid) {
	comments.LookNewsSource(String(tid));
}

function reply(rid) {
	replyRid = rid;
	comments.ShowCommentButton();
}

// CommentNewActivity / CommentHotActivity 提交输入框内容
function Post(text) {
	var rid = replyRid;
	replyRid = 0;
	comments.Post(rid, text);
}
