// The local Parse backend for the start and the tests: Parse Server on PostgreSQL, files on disk,
// listening on 127.0.0.1 only. Its app id and client key are the app's parse_appid and
// parse_clientkey string resources.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// The files adapter and the file logger write relative to the working directory.
process.chdir(__dirname);

const PORT = Number(process.env.PORT || 1337);
const DATABASE_URI = process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:55432/parse';

const config = {
  appId: 'virtualpet',
  clientKey: 'virtualpet-client-key',
  masterKey: 'virtualpet-master-key',
  databaseURI: DATABASE_URI,
  serverURL: `http://127.0.0.1:${PORT}/parse`,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  // Parse Server 9 refuses both to clients that hold only the client key, as the app does.
  allowClientClassCreation: true,
  fileUpload: { enableForPublic: true },
  // Stand-in for the Facebook sign-in check (the real adapter asks Facebook about the token):
  // authData with an id and an access token is accepted.
  auth: {
    facebook: {
      module: {
        validateAuthData(authData) {
          if (!authData.id || !authData.access_token) {
            throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.');
          }
        },
      },
    },
  },
};

async function main() {
  const parseServer = new ParseServer(config);
  await parseServer.start();

  const app = express();
  app.use('/parse', parseServer.app);
  const httpServer = app.listen(PORT, '127.0.0.1', () => {
    console.log(`parse-server listening on http://127.0.0.1:${PORT}/parse`);
  });

  // handleShutdown closes the HTTP server it knows and the PostgreSQL pool.
  parseServer.server = httpServer;
  const shutdown = () => {
    setTimeout(() => process.exit(0), 5000).unref();
    parseServer.handleShutdown().catch((e) => console.error(e)).finally(() => process.exit(0));
  };
  process.on('SIGTERM', shutdown);
  process.on('SIGINT', shutdown);
}

main().catch((err) => {
  console.error('parse-server failed to start:', err);
  process.exit(1);
});
