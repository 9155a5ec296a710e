// Cloud Code of the local Parse backend: the functions the app's Lua calls through Cloud.run.
Parse.Cloud.define('hello', (request) => {
  return 'Hello ' + request.params.name;
});
