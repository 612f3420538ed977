# Stand-in for the video portal's HTTP API, used by the app's tests and start. It is NOT the
# real server: it answers from data.json (read once at start) and images/ beside this file.
#   POST /mobile/categories, POST /mobile/videos/, POST /mobile/detail/, GET /images/<file>.png;
#   anything else answers 404 text/plain. Listens on 127.0.0.1:80 (env PORTAL_PORT overrides).
# Outage switch: SIGUSR1 toggles "silent" mode. While silent, every POST /mobile/... request is
# answered by closing the connection without any HTTP response; a second SIGUSR1 turns it off.
import datetime
import hashlib
import json
import os
import signal
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
CHANNELS = {ch['id']: ch for cat in DATA['categories'] for ch in cat['channels']}
VIDEOS = {v['id']: v for v in DATA['videos']}
PLAYLIST = {vid: pl for pl in DATA['playlists'] for vid in pl}  # video id -> its playlist
CATS = [{'id': c['id'], 'name': c['name'],
         'channels': [{'id': ch['id'], 'name': ch['name']} for ch in c['channels']]}
        for c in DATA['categories']]
CATEGORIES = {'md5': hashlib.md5(json.dumps(CATS).encode()).hexdigest(), 'categories': CATS}
SORT = {'view': 'views', 'comment': 'comments', 'vote': 'votes'}  # anything else: recent
silent = False


def toggle_silent(signum, frame):
    global silent
    silent = not silent
    print('portal stand-in: silent mode', 'on' if silent else 'off', file=sys.stderr, flush=True)


def num(text, default):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


def channel(cid, *keys):
    return {k: CHANNELS[cid][k] for k in keys}


def videos(form):
    cid, old, query = form.get('channel', ''), num(form.get('old'), None), form.get('query')
    found = [v for v in DATA['videos']
             if (not cid or v['channel'] == cid) and (old is None or v['age_days'] <= old)
             and (query is None or any(query.lower() in v[k].lower()
                                       for k in ('name', 'description', 'tags')))]
    key = SORT.get(form.get('type'))
    found.sort(key=(lambda v: (-v[key], v['id'])) if key else (lambda v: (v['age_days'], v['id'])))
    limit = max(num(form.get('limit'), 12), 1)
    offset = max(num(form.get('offset'), 1), 1)
    page = found[(offset - 1) * limit:offset * limit]
    return {'videos': [{'id': v['id'], 'name': v['name'], 'image': v['image'],
                        'duration': v['duration'], 'list': v['id'] in PLAYLIST, 'hd': v['hd'],
                        'decription': v['description'],
                        'channel': [channel(v['channel'], 'id', 'name', 'color')]} for v in page],
            'searchQuery': query or '', 'searchTotal': len(found)}


def detail(form):
    v = VIDEOS.get(form.get('id', ''))
    if v is None:
        return None
    date = datetime.date.today() - datetime.timedelta(days=v['age_days'])
    playlist = [VIDEOS[i] for i in PLAYLIST.get(v['id'], [])]
    return {'video': {
        'id': v['id'], 'name': v['name'], 'image': v['image'], 'duration': v['duration'],
        'hd': v['hd'], 'decription': v['description'], 'date': date.strftime('%d/%m/%Y'),
        'views': str(v['views']), 'tags': v['tags'],
        'channel': channel(v['channel'], 'id', 'name', 'image', 'color'),
        'list': [{'id': o['id'], 'fullname': o['name'], 'hd': o['hd'], 'current': o['id'] == v['id'],
                  'image': o['image'], 'channel': channel(o['channel'], 'id', 'name', 'color', 'image')}
                 for o in playlist],
        'speakers': [{k: s[k] for k in ('id', 'fullname', 'image')} for s in v['speakers']],
        'formats': {'SD': v['formats']['SD'], 'HD': v['formats']['HD']}}}


ROUTES = {'/mobile/categories': lambda form: CATEGORIES, '/mobile/videos': videos,
          '/mobile/detail': detail}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def not_found(self, text='not found'):
        self.send(404, text.encode(), 'text/plain')

    def __getattr__(self, name):  # any method without its own do_X (PUT, HEAD, ...) answers 404
        if name.startswith('do_'):
            return self.not_found
        raise AttributeError(name)

    def do_GET(self):
        folder, _, name = self.path.split('?')[0].rpartition('/')
        path = os.path.join(HERE, 'images', name)
        if folder != '/images' or not name.endswith('.png') or not os.path.isfile(path):
            return self.not_found()
        with open(path, 'rb') as f:
            self.send(200, f.read(), 'image/png')

    def do_POST(self):
        body = self.rfile.read(max(num(self.headers.get('Content-Length'), 0), 0))
        if silent and self.path.startswith('/mobile/'):
            self.log_message('"%s" dropped (silent mode)', self.requestline)
            self.close_connection = True  # outage: hang up without writing anything
            return
        path = self.path.split('?')[0].rstrip('/')
        form = {k: v[0] for k, v in
                parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()}
        answer = ROUTES[path](form) if path in ROUTES else None
        if answer is None:
            return self.not_found('video not found' if path == '/mobile/detail' else 'not found')
        self.send(200, json.dumps(answer).encode(), 'application/json')


if __name__ == '__main__':
    signal.signal(signal.SIGUSR1, toggle_silent)
    port = int(os.environ.get('PORTAL_PORT', '80'))
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('portal stand-in listening on 127.0.0.1:%d' % port, file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
