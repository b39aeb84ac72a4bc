"""Stand-in for the app's backend: the remote JSON API (Default.aspx?type=...) and the web
pages/files (/163/*.aspx, /plugins/OnePage.aspx, /upload, /head, /DownLoad) that the app reaches under
its many *.example host names. Every answer is computed from data.json and the requests.

Run:  python3 stubs/backend/server.py <datadir>      (e.g. target/backend; created if missing)
It rebuilds <datadir>/backend.db from data.json, then serves JSON on 127.0.0.1:8181 and HTML
pages/files on 127.0.0.1:8282 until killed, printing "backend ready" once both listen.
<datadir>/backend.log gets one line per request, and "SMS <phone> <code>" for every code the
stand-in SMS gateway "sends". Point the JVM at stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
"""
import hashlib, html, io, json, os, random, re, socket, sqlite3, struct, sys, threading, time, zipfile, zlib
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs

D = sys.argv[1] if len(sys.argv) > 1 else 'target/backend'
for port in (8181, 8282):  # a stand-in already serving there keeps its data: fail before touching it
    with socket.socket() as s:
        s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        s.bind(('127.0.0.1', port))
os.makedirs(os.path.join(D, 'head'), exist_ok=True)
for f in os.listdir(os.path.join(D, 'head')):  # every run starts from the same data
    os.remove(os.path.join(D, 'head', f))
SEED = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
APP, LOCK = SEED['apps_id'], threading.RLock()
LOGF = open(os.path.join(D, 'backend.log'), 'w', encoding='utf-8')


def log(line):
    with LOCK:
        LOGF.write(line + '\n')
        LOGF.flush()


def now():
    return time.strftime('%Y/%m/%d %H:%M:%S')


def ins(t, d):
    return db.execute('insert into %s(%s) values(%s)' % (t, ','.join(d), ','.join('?' * len(d))), list(d.values())).lastrowid


def build():
    p = os.path.join(D, 'backend.db')
    if os.path.exists(p):
        os.remove(p)
    c = sqlite3.connect(p, check_same_thread=False, isolation_level=None)
    c.row_factory = sqlite3.Row
    c.executescript('''
    create table blocks(id integer primary key, name);
    create table items(id integer primary key, kind, blocks_id int, prent_id int, flag int, title, abstract,
      createtime, updatetime, clicknumber int, mediastate default '0', IsTop default '0', price, discount_price);
    create table comments(id integer primary key, item int, contents, lat, lon, time);
    create table posts(id integer primary key, bid int, title, contents, time);
    create table replies(id integer primary key, post int, contents, time);
    create table pages(id integer primary key, title, body);
    create table notices(id integer primary key, apps_id, body);
    create table users(id integer primary key, phone unique, password, nickname default '', appid);
    create table phones(phone primary key, code, sent int default 0, verified default '');''')
    return c


db = build()
db.executemany('insert into blocks values(?,?)', SEED['blocks'].items())
for kind, cols in (('news', 'cols'), ('products', 'pcols')):
    for r in SEED[kind]:
        ins('items', dict(zip(SEED[cols], r), kind=kind, prent_id=0, flag=0))
for s in SEED['subs']:  # a sub-topic row lives in its parent's list; its times come from its own items
    mn, mx = db.execute('select min(createtime), max(updatetime) from items where blocks_id=?', (s['id'],)).fetchone()
    ins('items', dict(s, blocks_id=s['prent_id'], flag=1, title=SEED['blocks'][str(s['id'])], createtime=mn,
                      updatetime=mx, price='0', discount_price='-1'))
for r in SEED['posts']:
    db.execute('insert into posts values(?,?,?,?,?)', r)
db.executemany('insert into pages values(?,?,?)', SEED['onepage'])
for n in SEED['notices']:
    ins('notices', {'apps_id': APP, 'body': json.dumps(n, ensure_ascii=False)})

SEL = '''select i.*, b.name block_name, (select count(*) from comments c where c.item=i.id) kindid from items i
  left join blocks b on b.id = case i.flag when 1 then i.id else i.blocks_id end'''
ORDER = " order by i.IsTop='1' desc, i.updatetime desc, i.id desc"


def item(r):
    d = {k: str(r[k]) for k in ('id', 'blocks_id', 'block_name', 'title', 'abstract', 'createtime', 'updatetime',
                                'clicknumber', 'kindid', 'prent_id', 'flag', 'mediastate', 'IsTop')}
    d.update(apps_id=APP, imageurl='%s%s.png' % (SEED['imgbase'], r['id']))
    if r['kind'] == 'products':
        d.update(price=r['price'], discount_price=r['discount_price'])
    return d


def one(kind, i):
    return db.execute(SEL + ' where i.kind=? and i.id=?', (kind, i)).fetchone()


def listing(kind, q, count=True):
    w, a = 'i.kind=? and i.blocks_id=? and ?=?', [kind, q('blocks_id'), q('apps_id') or APP, APP]
    st = q('st').strip().replace('-', '/')
    if st:
        w += ' and i.updatetime>?'
        a.append(st + ' 00:00:00' if len(st) == 10 else st)
    rows = db.execute(SEL + ' where ' + w + ORDER, a).fetchall()
    page, size = max(1, int(q('page') or 1)), int(q('pagesize') or 10)
    out = {'Table': [item(r) for r in rows[(page - 1) * size:page * size]]}
    if count:
        out['Table1'] = [{'pagecount': len(rows)}]
    return out


def err(i, text, uid=0, sent=0, cost='0'):
    return {'error': [{'Id': i, 'Text': text, 'UserID': uid, 'SentCost': cost, 'SentTime': sent}]}


def api(t, q, files):
    if t == 'new':
        return listing('news', q, False)
    if t in ('AppNewBlocks', 'AppProductsBlocks'):
        return listing('news' if t == 'AppNewBlocks' else 'products', q)
    if t in ('AppNewBlocksDetial', 'ProductsDetial'):
        r = one('news', q('id')) if t == 'AppNewBlocksDetial' else one('products', q('pid'))
        return {'Table': [item(r)] if r else []}
    if t == 'discuss':
        if not q('contents').strip():
            return err(0, '内容不能为空')
        if not one('news', q('kindid')) and not one('products', q('kindid')):
            return err(0, '内容不存在')
        ins('comments', {'item': int(q('kindid')), 'contents': q('contents'), 'lat': q('lat'), 'lon': q('lon'), 'time': now()})
        return err(1, 'Success')
    if t == 'app':  # the app's expiry check: always answers expired
        return {'Table': [{'version': SEED['version'], 'isTimeOut': '1'}]}
    if t == 'image':
        return {'Table': [{'iconurl': SEED['imgbase'] + 'splash.png'}]}
    if t == 'PushMsg':
        rows = db.execute('select id, body from notices where apps_id=? order by id limit 1', (q('apps_id'),)).fetchall()
        db.executemany('delete from notices where id=?', [(r[0],) for r in rows])  # one queued notice a poll, each once
        return {'Data': [json.loads(r[1]) for r in rows]}
    if t == 'UserManageNickModify' or t == 'UserHeadIco':
        u = db.execute('select id from users where id=?', (q('user_id'),)).fetchone()
        if not u:
            return err(0, '用户不存在')
        if t == 'UserManageNickModify':
            db.execute('update users set nickname=? where id=?', (q('Nickname'), u[0]))
            return err(1, 'Success', u[0])
        if not files.get('img'):
            return err(0, '没有图片', u[0])
        with open(os.path.join(D, 'head', '%d.jpg' % u[0]), 'wb') as f:
            f.write(files['img'])
        return err(1, 'Success', u[0])
    if t not in ('MessageAuthenticationCode', 'VerificationCode', 'UserRegister', 'UserLogin'):
        return err(0, 'unknown type')
    ph, reset = q('phoneNum').strip(), q('types') == '1'
    p = db.execute('select * from phones where phone=?', (ph,)).fetchone()
    u = db.execute('select * from users where phone=?', (ph,)).fetchone()
    uid, sent = u['id'] if u else 0, p['sent'] if p else 0
    pw = hashlib.sha256(q('password').encode()).hexdigest()
    if t == 'MessageAuthenticationCode':
        if not re.fullmatch(r'\d{11}', ph):
            return err(0, '手机号格式不正确', uid, sent)
        if reset != bool(u):
            return err(0, '该手机号未注册' if reset else '该手机号已注册', uid, sent)
        code = '%06d' % random.randrange(10 ** 6)
        db.execute("insert into phones(phone, code, sent) values(?,?,1) on conflict(phone) do update set "
                   "code=excluded.code, sent=sent+1, verified=''", (ph, code))
        log('SMS %s %s' % (ph, code))
        return err(1, '发送成功！', uid, sent + 1)
    if t == 'VerificationCode':
        if not p or not q('code') or q('code').strip() != p['code']:
            return err(0, '验证码错误', uid, sent)
        db.execute('update phones set verified=? where phone=?', ('reset' if reset else 'reg', ph))
        return err(1, 'Success！', uid, sent)
    if t == 'UserRegister':
        if not p or p['verified'] != ('reset' if reset else 'reg') or reset != bool(u):
            return err(0, '请先验证手机号', uid, sent)
        if not q('password'):
            return err(0, '密码不能为空', uid, sent)
        if u:
            db.execute('update users set password=? where id=?', (pw, uid))
        else:
            uid = ins('users', {'phone': ph, 'password': pw, 'appid': q('appid')})
        db.execute("update phones set verified='' where phone=?", (ph,))
        return err(1, 'Success！', uid, sent)
    if u and q('password') and u['password'] == pw:
        return err(1, 'Success！', uid, sent)
    return err(0, '手机号或密码错误', 0, sent)


def png(w=32, h=48):
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + b'\xc0\x8a\x3e' * w) * h  # one ochre fill, a stand-in picture that shows on white
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


PNG, e = png(), lambda s: html.escape(str(s))


def page(title, body):
    return 200, 'text/html; charset=utf-8', ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" '
            'content="width=device-width"><title>%s</title></head><body>%s</body></html>' % (e(title), body)).encode()


def center(bid):
    rows = db.execute('select p.*, (select count(*) from replies r where r.post=p.id) n from posts p where bid=? '
                      'order by time desc, id desc', (bid,)).fetchall()
    li = ''.join('<li><a href="/163/Replay.aspx?id=%d">%s</a> <small>%s · %d回复</small></li>' % (r['id'], e(r['title']), r['time'], r['n']) for r in rows)
    return page('交流中心', '<h3>交流中心</h3><p><a href="/163/Add.aspx">发帖</a></p><ul>%s</ul>' % (li or '<li>暂无帖子</li>'))


def web(path, q, files, post):
    if re.fullmatch(r'/upload/[\w.-]+\.png', path):
        return 200, 'image/png', PNG
    m = re.fullmatch(r'/DownLoad/(\d+)/apk', path)
    if m:  # an app's package: no app is built here, so a zip that only names it
        b = io.BytesIO()
        with zipfile.ZipFile(b, 'w') as z:
            z.writestr('AndroidManifest.xml', '<manifest package="app%s"/>' % m[1])
        return 200, 'application/vnd.android.package-archive', b.getvalue()
    m = re.fullmatch(r'/head/(\d+)\.jpg', path)
    if m and os.path.exists(os.path.join(D, 'head', m[1] + '.jpg')):
        return 200, 'image/jpeg', open(os.path.join(D, 'head', m[1] + '.jpg'), 'rb').read()
    if path in ('/163/NewsDetail.aspx', '/163/ProductsDetial.aspx'):
        r = one('news', q('nid')) if 'News' in path else one('products', q('pid'))
        if r:
            price = '' if r['kind'] == 'news' else '<p>价格：¥%s%s</p>' % (e(r['price']), '' if r['discount_price'] == '-1' else ' 优惠价：¥' + e(r['discount_price']))
            return page(r['title'], '<h2>%s</h2><p><small>发布：%s 更新：%s 点击：%s</small></p>%s<img src="%s" width="100%%"><p>%s</p>' % (
                e(r['title']), r['createtime'], r['updatetime'], r['clicknumber'], price, e(item(r)['imageurl']), e(r['abstract'])))
    if path == '/163/DiscussMs.aspx':
        rows = db.execute('select * from comments where item=? order by id desc', (q('id'),)).fetchall()
        li = ''.join('<li>%s <small>%s</small></li>' % (e(r['contents']), r['time']) for r in rows)
        return page('评论', '<ul>%s</ul>' % li if li else '<p>暂无评论</p>')
    if path == '/163/ExchangeCenter.aspx' and q('bid').isdigit():
        return center(int(q('bid')))
    if path == '/163/Add.aspx' and q('bid').isdigit():
        msg = ''
        if post:
            if q('title').strip():
                ins('posts', {'bid': int(q('bid')), 'title': q('title'), 'contents': q('contents'), 'time': now()})
                return center(int(q('bid')))
            msg = '<p>标题不能为空</p>'
        return page('发帖', msg + '<form method="post"><p><input name="title" placeholder="标题"></p><p><textarea '
                    'name="contents"></textarea></p><p><input type="submit" value="发表"></p></form>')
    r = path == '/163/Replay.aspx' and db.execute('select * from posts where id=?', (q('id'),)).fetchone()
    if r:
        msg = ''
        if post:
            if q('contents').strip():
                ins('replies', {'post': r['id'], 'contents': q('contents'), 'time': now()})
            else:
                msg = '<p>内容不能为空</p>'
        rows = db.execute('select * from replies where post=? order by id', (r['id'],)).fetchall()
        li = ''.join('<li>%s <small>%s</small></li>' % (e(x['contents']), x['time']) for x in rows)
        return page(r['title'], '<h3>%s</h3><p>%s</p><p><small>%s</small></p><ul>%s</ul>%s<form method="post"><textarea '
                    'name="contents"></textarea><input type="submit" value="回复"></form>' % (
                        e(r['title']), e(r['contents']), r['time'], li or '<li>暂无回复</li>', msg))
    r = path == '/plugins/OnePage.aspx' and db.execute('select * from pages where id=?', (q('id'),)).fetchone()
    if r:
        return page(r['title'], '<h3>%s</h3><p>%s</p>' % (e(r['title']), e(r['body'])))
    return 404, 'text/html; charset=utf-8', b'<h1>404 Not Found</h1>'


def multipart(ctype, body):
    fields, files = {}, {}
    b = re.search(r'boundary="?([^";]+)', ctype)
    for part in body.split(b'--' + b[1].encode())[1:-1] if b else []:
        head, _, data = part.partition(b'\r\n\r\n')
        name, fn = re.search(rb'[; ]name="([^"]*)"', head), re.search(rb'filename="', head)
        if name:
            data = data[:-2] if data.endswith(b'\r\n') else data
            if fn:
                files[name[1].decode()] = data
            else:
                fields[name[1].decode()] = data.decode('utf-8', 'replace')
    return fields, files


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        u = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ct, files = self.headers.get('Content-Type', ''), {}
        f = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        if ct.startswith('multipart/form-data'):
            fields, files = multipart(ct, body)
            f.update(fields)
        elif body:
            f.update((k, v[-1]) for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items())
        q = lambda k: f.get(k) or ''
        try:
            with LOCK:
                if self.server.server_port == 8282:
                    code, ctype, out = web(u.path, q, files, self.command == 'POST')
                elif u.path.lower() == '/default.aspx':
                    code, ctype, out = 200, 'application/json; charset=utf-8', json.dumps(api(q('type'), q, files), ensure_ascii=False).encode()
                else:
                    code, ctype, out = 404, 'text/plain', b'not found'
        except Exception as x:
            code, ctype, out = 500, 'text/plain', repr(x).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(out)
        log('%s %d %s %s %s %d' % (now(), self.server.server_port, self.command, self.path, code, len(out)))

    do_POST = do_HEAD = do_GET

    def log_message(self, *a):
        pass


class Server(ThreadingHTTPServer):
    allow_reuse_address, request_queue_size = True, 64
    daemon_threads = True


servers = [Server(('127.0.0.1', p), Handler) for p in (8181, 8282)]
threading.Thread(target=servers[1].serve_forever, daemon=True).start()
print('backend ready', flush=True)
servers[0].serve_forever()
