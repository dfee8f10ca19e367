// Only for the tests (node --require): SIGUSR2 turns this process's clock 6 days back, and the
// next SIGUSR2 puts it right again, so a shop signed up in between started its trial 6 days ago.
const relogio = Date.now;
let atraso = 0;
Date.now = () => relogio() - atraso;
process.on('SIGUSR2', () => { atraso = atraso ? 0 : 6 * 24 * 60 * 60 * 1000; });
