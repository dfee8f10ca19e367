// Only for the tests (node --require): SIGUSR2 moves this process's clock 6 days ahead, past the
// 5-day trial, so the server sees the trial as over.
const relogio = Date.now;
let adiantado = 0;
Date.now = () => relogio() + adiantado;
process.on('SIGUSR2', () => { adiantado += 6 * 24 * 60 * 60 * 1000; });
