#!/usr/bin/env python3
"""Replacement for the SWaves server (see README), on this machine: it records each analytics
event it receives, one line each with its query, and serves the xsell app list of apps.json with
the icons of icons/.

  python3 stubs/swaves/server.py [port]     (8765 by default, as Config names it)
Events are appended to target/swaves-events.log (or $SWAVES_EVENTS) and printed."""
import datetime
import http.server
import json
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
EVENTS = os.environ.get('SWAVES_EVENTS', os.path.join(HERE, '..', '..', 'target', 'swaves-events.log'))


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        path, _, query = self.path.partition('?')
        if path == '/api/event':
            line = '%s %s' % (datetime.datetime.now().isoformat(timespec='seconds'), query)
            os.makedirs(os.path.dirname(EVENTS), exist_ok=True)
            with open(EVENTS, 'a') as log:
                log.write(line + '\n')
            print('event:', line, flush=True)
            self.reply(200, 'application/json', b'{"status":"ok"}')
        elif path == '/xsell/apps.json':
            with open(os.path.join(HERE, 'apps.json')) as f:
                apps = json.load(f)
            # icons are served here too, under the address the caller used
            for app in apps:
                app['icon'] = 'http://%s/xsell/icons/%s' % (self.headers['Host'], app['icon'])
            self.reply(200, 'application/json', json.dumps(apps).encode())
        elif path.startswith('/xsell/icons/') and os.path.isfile(os.path.join(HERE, 'icons', os.path.basename(path))):
            with open(os.path.join(HERE, 'icons', os.path.basename(path)), 'rb') as f:
                self.reply(200, 'image/png', f.read())
        else:
            self.reply(404, 'text/plain', b'not found')

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print('SWaves server replacement on port %d' % port, flush=True)
    http.server.ThreadingHTTPServer(('localhost', port), Handler).serve_forever()
