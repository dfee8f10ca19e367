// A small stand-in for the BelriNia app's back end, for runs and tests.
// It serves every REST route of ApiService.kt plus the socket.io events the app listens for,
// and keeps all of its state in memory (sellers, products, orders, uploads...): a restart
// starts from nothing. Start: `node server.js` (env PORT, default 3000, 0 = a free port).
'use strict';

const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const TRIAL_DIAS = 5; // BuildConfig.TRIAL_DIAS
const DIA_MS = 24 * 60 * 60 * 1000;
const CODIGO_MS = 15 * 60 * 1000; // validade do codigo de redefinicao
const MAX_CORPO = 60 * 1024 * 1024;
const MAX_VIDEO = 50 * 1024 * 1024;

// ---------- estado em memoria ----------
const vendedores = new Map(); // id -> vendedor
const tokens = new Map(); // token -> vendedorId
const pedidos = new Map(); // id -> pedido (cada um com vendedorId)
const arquivos = new Map(); // id -> { tipo, dados }
const visitantes = new Map(); // deviceId -> { contato, mensagens }

class Erro extends Error {
  constructor(status, mensagem) { super(mensagem); this.status = status; }
}

const agora = () => Date.now();
const novoId = () => crypto.randomUUID();
const dinheiro = (v) => Math.round(v * 100) / 100;
const texto = (v) => (typeof v === 'string' ? v.trim() : '');
const semAcento = (s) => s.normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase().trim();
const chaveTelefone = (t) => texto(t).replace(/\D/g, '') || texto(t);
const numero = (v) => (typeof v === 'number' && Number.isFinite(v) ? v : null);
const exigir = (cond, mensagem, status = 400) => { if (!cond) throw new Erro(status, mensagem); };

function hashSenha(senha, sal = crypto.randomBytes(16).toString('hex')) {
  return sal + ':' + crypto.scryptSync(senha, sal, 32).toString('hex');
}
function senhaConfere(senha, guardada) {
  const [sal] = guardada.split(':');
  return crypto.timingSafeEqual(Buffer.from(hashSenha(senha, sal)), Buffer.from(guardada));
}

function slugUnico(nome) {
  const base = semAcento(nome).replace(/[^a-z0-9]+/g, '-').replace(/^-+|-+$/g, '') || 'loja';
  const usados = new Set([...vendedores.values()].map((v) => v.slug));
  let slug = base;
  for (let n = 2; usados.has(slug); n++) slug = `${base}-${n}`;
  return slug;
}

function novaSessao(v) {
  const token = crypto.randomBytes(24).toString('hex');
  tokens.set(token, v.id);
  return {
    token, vendedorId: v.id, nomeEmpresa: v.nomeEmpresa, slug: v.slug,
    trialExpiraEm: v.trialExpiraEm, assinaturaAtiva: v.assinaturaAtiva, logoUrl: v.logoUrl,
  };
}

function tokenDe(req) {
  const h = req.headers.authorization;
  return typeof h === 'string' ? h.replace(/^Bearer\s+/i, '').trim() : '';
}

const trialAcabou = (v) => !v.assinaturaAtiva && agora() >= v.trialExpiraEm;

function urlDe(ctx, id, nomeArquivo) {
  return `http://${ctx.req.headers.host || '127.0.0.1'}/arquivos/${id}/${encodeURIComponent(nomeArquivo || 'arquivo')}`;
}

function guardarArquivo(ctx, arq) {
  const id = novoId();
  arquivos.set(id, { tipo: arq.tipo, dados: arq.dados });
  return { id, url: urlDe(ctx, id, arq.nomeArquivo) };
}

function apagarArquivo(url) {
  const m = /\/arquivos\/([^/]+)/.exec(url || '');
  if (m) arquivos.delete(m[1]);
}

// ---------- formatos de resposta (DTOs) ----------
const produtoDto = (p) => ({
  id: p.id, nome: p.nome, descricao: p.descricao, preco: p.preco,
  categoria: p.categoria, imagemUrl: p.imagemUrl, disponivel: p.disponivel,
});

function situacaoCupom(c) {
  const t = agora();
  if (!c.ativo) return 'INATIVO';
  if (c.inicioEm != null && t < c.inicioEm) return 'AGENDADO';
  if (c.fimEm != null && t > c.fimEm) return 'EXPIRADO';
  if (c.limiteUsos != null && c.usos >= c.limiteUsos) return 'ESGOTADO';
  return 'ATIVO';
}
const cupomDto = (c) => ({ ...c, situacao: situacaoCupom(c) });

const pedidoDto = (p) => ({
  id: p.id, clienteNome: p.clienteNome, clienteTelefone: p.clienteTelefone,
  enderecoEntrega: p.enderecoEntrega, itens: p.itens, formaPagamento: p.formaPagamento,
  status: p.status, criadoEm: p.criadoEm, total: p.total,
  latitude: p.latitude, longitude: p.longitude, precisao: p.precisao, localizacaoEm: p.localizacaoEm,
  subtotal: p.subtotal, desconto: p.desconto, cupomTitulo: p.cupomTitulo,
  cashbackUsado: p.cashbackUsado, cashbackGanho: p.cashbackGanho, cashbackCreditado: p.cashbackCreditado,
});

const suporteDto = (m) => ({ id: m.id, remetente: m.remetente, texto: m.texto, enviadoEm: m.enviadoEm });

function videoDto(v) {
  const j = v.video;
  if (!j) return null;
  const cupom = j.cupomId ? v.cupons.get(j.cupomId) : null;
  return {
    titulo: j.titulo, url: j.url, fonte: j.fonte, ativo: j.ativo, embedUrl: j.embedUrl,
    atualizadoEm: j.atualizadoEm, enviado: j.enviado, tamanhoBytes: j.tamanhoBytes,
    cupomId: cupom ? cupom.id : null, cupomTitulo: cupom ? cupom.titulo : null,
    expiraEm: cupom ? cupom.fimEm : null,
  };
}

function categoriasDe(v) {
  const nomes = new Set(v.categorias);
  for (const p of v.produtos.values()) if (texto(p.categoria)) nomes.add(p.categoria);
  return [...nomes].sort((a, b) => a.localeCompare(b, 'pt')).map((nome) => ({
    nome, totalProdutos: [...v.produtos.values()].filter((p) => p.categoria === nome).length,
  }));
}

function cashbackDe(v) {
  const meus = [...pedidos.values()].filter((p) => p.vendedorId === v.id);
  const clientes = [...v.saldos.entries()]
    .filter(([, s]) => s.saldo > 0)
    .map(([telefone, s]) => ({ telefone: s.telefone || telefone, nome: s.nome, saldo: dinheiro(s.saldo) }))
    .sort((a, b) => b.saldo - a.saldo);
  return {
    config: { ...v.cashback },
    resumo: {
      creditadoTotal: dinheiro(meus.filter((p) => p.cashbackCreditado).reduce((s, p) => s + p.cashbackGanho, 0)),
      usadoTotal: dinheiro(meus.filter((p) => !p.cancelado).reduce((s, p) => s + p.cashbackUsado, 0)),
      saldoEmAberto: dinheiro(clientes.reduce((s, c) => s + c.saldo, 0)),
      clientesComSaldo: clientes.length,
      clientes,
    },
  };
}

function saldoDe(v, telefone, nome) {
  const chave = chaveTelefone(telefone);
  if (!v.saldos.has(chave)) v.saldos.set(chave, { telefone: texto(telefone), nome: nome || null, saldo: 0 });
  const s = v.saldos.get(chave);
  if (nome) s.nome = nome;
  return s;
}

// ---------- socket.io ----------
let io = null;
const salaVendedor = (id) => `vendedor:${id}`;
const salaPedido = (id) => `pedido:${id}`;
const salaVisitante = (id) => `visitante:${id}`;

function emitir(salas, evento, dados) {
  if (io) io.to(salas).emit(evento, dados);
}

function novaMensagemSuporte(lista, remetente, corpo, sala) {
  const m = { id: novoId(), remetente, texto: corpo, enviadoEm: agora(), lida: remetente !== 'suporte' };
  lista.push(m);
  emitir(sala, 'suporte_mensagem', suporteDto(m));
  return suporteDto(m);
}

// ---------- rotas: auth ----------
function cadastro({ body }) {
  const nomeEmpresa = texto(body.nomeEmpresa);
  const email = texto(body.email).toLowerCase();
  const senha = typeof body.senha === 'string' ? body.senha : '';
  exigir(nomeEmpresa, 'Informe o nome da empresa.');
  exigir(/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email), 'Informe um e-mail válido.');
  exigir(senha.length >= 6, 'A senha precisa ter pelo menos 6 caracteres.');
  exigir(texto(body.telefone), 'Informe o telefone.');
  exigir(![...vendedores.values()].some((v) => v.email === email), 'Este e-mail já está cadastrado.', 409);
  const criadoEm = agora();
  const v = {
    id: novoId(), nomeEmpresa, email, senha: hashSenha(senha), telefone: texto(body.telefone),
    tipoNegocio: texto(body.tipoNegocio) || 'OUTRO', slug: slugUnico(nomeEmpresa), criadoEm,
    trialExpiraEm: criadoEm + TRIAL_DIAS * DIA_MS, assinaturaAtiva: false,
    chavePix: null, logoUrl: null, codigo: null,
    categorias: [], produtos: new Map(), clientes: new Map(), cadastrados: new Map(),
    saldos: new Map(), cupons: new Map(), video: null, suporte: [],
    cashback: { ativo: false, percentual: 5.0, pedidoMinimo: null, usoMaximoPercentual: 100 },
  };
  vendedores.set(v.id, v);
  return [201, novaSessao(v)];
}

function login({ body }) {
  const email = texto(body.email).toLowerCase();
  exigir(email && typeof body.senha === 'string' && body.senha, 'Informe e-mail e senha.');
  const v = [...vendedores.values()].find((x) => x.email === email);
  exigir(v && senhaConfere(body.senha, v.senha), 'E-mail ou senha incorretos.', 401);
  return [200, novaSessao(v)];
}

function logout({ req }) {
  tokens.delete(tokenDe(req));
  return [204];
}

const perfil = ({ v }) => [200, {
  nomeEmpresa: v.nomeEmpresa, slug: v.slug, chavePix: v.chavePix, logoUrl: v.logoUrl,
  trialExpiraEm: v.trialExpiraEm, assinaturaAtiva: v.assinaturaAtiva,
}];

function buscarEmail({ query }) {
  const nome = semAcento(query.get('nomeEmpresa') || '');
  exigir(nome, 'Informe o nome da empresa.');
  const emails = [...vendedores.values()].filter((v) => semAcento(v.nomeEmpresa) === nome).map((v) => v.email);
  return [200, { emails }];
}

function esqueciSenha({ body }) {
  const email = texto(body.email).toLowerCase();
  exigir(email, 'Informe o e-mail.');
  const v = [...vendedores.values()].find((x) => x.email === email);
  exigir(v, 'Nenhuma conta com este e-mail.', 404);
  const codigo = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  v.codigo = { codigo, expiraEm: agora() + CODIGO_MS };
  console.log(`codigo de redefinicao para ${email}: ${codigo}`);
  return [200, { mensagem: 'Enviamos um código de 6 dígitos para o seu e-mail.' }];
}

function redefinirSenha({ body }) {
  const email = texto(body.email).toLowerCase();
  const v = [...vendedores.values()].find((x) => x.email === email);
  const c = v && v.codigo;
  exigir(c && c.codigo === texto(body.codigo) && agora() < c.expiraEm, 'Código inválido ou expirado.');
  const nova = typeof body.novaSenha === 'string' ? body.novaSenha : '';
  exigir(nova.length >= 6, 'A senha precisa ter pelo menos 6 caracteres.');
  v.senha = hashSenha(nova);
  v.codigo = null;
  for (const [t, id] of tokens) if (id === v.id) tokens.delete(t); // derruba as sessoes antigas
  return [200, { mensagem: 'Senha redefinida. Entre com a nova senha.' }];
}

// ---------- rotas: categorias e produtos ----------
const listarCategorias = ({ v }) => [200, categoriasDe(v)];

function achaCategoria(v, nome) {
  return categoriasDe(v).find((c) => c.nome.toLowerCase() === nome.toLowerCase());
}

function criarCategoria({ v, body }) {
  const nome = texto(body.nome);
  exigir(nome, 'Informe o nome da lista.');
  exigir(!achaCategoria(v, nome), 'Já existe uma lista com esse nome.', 409);
  v.categorias.push(nome);
  return [201, { nome, totalProdutos: 0 }];
}

function renomearCategoria({ v, body }) {
  const nome = texto(body.nome);
  const novoNome = texto(body.novoNome);
  exigir(novoNome, 'Informe o novo nome da lista.');
  const atual = achaCategoria(v, nome);
  exigir(atual, 'Lista não encontrada.', 404);
  const outra = achaCategoria(v, novoNome);
  exigir(!outra || outra.nome === atual.nome, 'Já existe uma lista com esse nome.', 409);
  v.categorias = v.categorias.map((c) => (c === atual.nome ? novoNome : c));
  if (!v.categorias.includes(novoNome)) v.categorias.push(novoNome);
  for (const p of v.produtos.values()) if (p.categoria === atual.nome) p.categoria = novoNome;
  return [200, categoriasDe(v).find((c) => c.nome === novoNome)];
}

function removerCategoria({ v, query }) {
  const atual = achaCategoria(v, texto(query.get('nome') || ''));
  exigir(atual, 'Lista não encontrada.', 404);
  v.categorias = v.categorias.filter((c) => c !== atual.nome);
  for (const p of v.produtos.values()) if (p.categoria === atual.nome) p.categoria = '';
  return [204];
}

function salvarProduto(v, id, body) {
  const nome = texto(body.nome);
  const preco = numero(body.preco);
  exigir(nome, 'Informe o nome do produto.');
  exigir(preco != null && preco >= 0, 'Informe um preço válido.');
  const p = {
    id, nome, descricao: typeof body.descricao === 'string' ? body.descricao : null, preco,
    categoria: typeof body.categoria === 'string' ? body.categoria.trim() : null,
    imagemUrl: texto(body.imagemUrl) || null, disponivel: body.disponivel !== false,
  };
  v.produtos.set(id, p);
  return produtoDto(p);
}

const listarProdutos = ({ v }) => [200, [...v.produtos.values()].map(produtoDto)];
const criarProduto = ({ v, body }) => [201, salvarProduto(v, texto(body.id) || novoId(), body)];

function atualizarProduto({ v, params, body }) {
  exigir(v.produtos.has(params.id), 'Produto não encontrado.', 404);
  return [200, salvarProduto(v, params.id, body)];
}

function removerProduto({ v, params }) {
  v.produtos.delete(params.id); // idempotente: o que ja nao existe tambem sai do aparelho
  return [204];
}

function cardapioPublico({ params }) {
  const v = porSlug(params.slug);
  return [200, [...v.produtos.values()].filter((p) => p.disponivel).map(produtoDto)];
}

function arquivoDoCorpo(body, parte, prefixoTipo) {
  const arq = body.arquivos && body.arquivos[parte];
  exigir(arq && arq.dados.length, `Envie o arquivo na parte "${parte}".`);
  exigir(!prefixoTipo || arq.tipo.startsWith(prefixoTipo) || arq.tipo === 'application/octet-stream',
    'Tipo de arquivo não aceito.');
  return arq;
}

function uploadImagem(ctx) {
  const arq = arquivoDoCorpo(ctx.body, 'imagem', 'image/');
  return [201, { imagemUrl: guardarArquivo(ctx, arq).url }];
}

// ---------- rotas: clientes ----------
const listarClientes = ({ v }) => [200, [...v.clientes.values()].sort((a, b) => a.nome.localeCompare(b.nome, 'pt'))];

function criarCliente({ v, body }) {
  const c = {
    id: texto(body.id) || novoId(), nome: texto(body.nome), telefone: texto(body.telefone),
    endereco: texto(body.endereco) || null, observacoes: texto(body.observacoes) || null,
  };
  exigir(c.nome, 'Informe o nome do cliente.');
  exigir(c.telefone, 'Informe o telefone do cliente.');
  v.clientes.set(c.id, c);
  return [201, c];
}

function clientesCadastrados({ v }) {
  const clientes = [...v.cadastrados.values()]
    .map((c) => ({ ...c, cashbackSaldo: dinheiro((v.saldos.get(chaveTelefone(c.telefone)) || { saldo: 0 }).saldo) }))
    .sort((a, b) => b.aceitouEm - a.aceitouEm);
  return [200, { total: clientes.length, clientes }];
}

// ---------- rotas: pedidos ----------
function porSlug(slug) {
  const v = [...vendedores.values()].find((x) => x.slug === slug);
  exigir(v, 'Loja não encontrada.', 404);
  return v;
}

function cupomValido(v, codigo, subtotal) {
  const c = [...v.cupons.values()].find((x) => semAcento(x.palavraChave) === semAcento(codigo));
  exigir(c && situacaoCupom(c) === 'ATIVO', 'Cupom inválido ou fora do prazo.');
  if (c.pedidoMinimo != null && subtotal < c.pedidoMinimo) {
    throw new Erro(400, `Este cupom vale para pedidos a partir de R$ ${c.pedidoMinimo.toFixed(2).replace('.', ',')}.`);
  }
  return c;
}

function criarPedido({ params, body }) {
  const v = porSlug(params.slug);
  const clienteNome = texto(body.clienteNome);
  const clienteTelefone = texto(body.clienteTelefone);
  exigir(clienteNome, 'Informe o seu nome.');
  exigir(clienteTelefone, 'Informe o seu telefone.');
  exigir(texto(body.formaPagamento), 'Informe a forma de pagamento.');
  exigir(Array.isArray(body.itens) && body.itens.length, 'O pedido não tem itens.');
  const itens = body.itens.map((i) => {
    const p = v.produtos.get(texto(i && i.produtoId));
    exigir(p, 'Produto não encontrado no cardápio.');
    exigir(p.disponivel, `"${p.nome}" não está disponível agora.`);
    exigir(Number.isInteger(i.quantidade) && i.quantidade >= 1, 'Quantidade inválida.');
    return { produtoId: p.id, nomeProduto: p.nome, quantidade: i.quantidade, precoUnitario: p.preco };
  });
  const subtotal = dinheiro(itens.reduce((s, i) => s + i.quantidade * i.precoUnitario, 0));

  // O cupom nao esta no NovoPedidoRequest: o cardapio do cliente o manda no campo extra "cupom".
  const codigo = texto(body.cupom);
  const cupom = codigo ? cupomValido(v, codigo, subtotal) : null;
  const desconto = !cupom ? 0 : dinheiro(Math.min(subtotal,
    cupom.tipoDesconto === 'PERCENTUAL' ? subtotal * cupom.valorDesconto / 100 : cupom.valorDesconto));

  const cb = v.cashback;
  const saldo = saldoDe(v, clienteTelefone, clienteNome);
  const aposDesconto = dinheiro(subtotal - desconto);
  const cashbackUsado = body.usarCashback === true && cb.ativo
    ? dinheiro(Math.min(saldo.saldo, aposDesconto * cb.usoMaximoPercentual / 100)) : 0;
  const total = dinheiro(aposDesconto - cashbackUsado);
  const cashbackGanho = cb.ativo && (cb.pedidoMinimo == null || total >= cb.pedidoMinimo)
    ? dinheiro(total * cb.percentual / 100) : 0;
  saldo.saldo = dinheiro(saldo.saldo - cashbackUsado);
  if (cupom) cupom.usos++;

  const p = {
    id: novoId(), vendedorId: v.id, clienteNome, clienteTelefone,
    enderecoEntrega: texto(body.enderecoEntrega) || null, itens,
    formaPagamento: texto(body.formaPagamento), status: 'RECEBIDO', criadoEm: agora(), total,
    latitude: null, longitude: null, precisao: null, localizacaoEm: null,
    subtotal, desconto, cupomId: cupom ? cupom.id : null, cupomTitulo: cupom ? cupom.titulo : null,
    cashbackUsado, cashbackGanho, cashbackCreditado: false, cancelado: false,
  };
  pedidos.set(p.id, p);

  if (body.virarCliente === true) {
    const chave = chaveTelefone(clienteTelefone);
    const antes = v.cadastrados.get(chave);
    v.cadastrados.set(chave, {
      id: antes ? antes.id : novoId(), nome: clienteNome, telefone: clienteTelefone,
      endereco: p.enderecoEntrega || (antes && antes.endereco) || null, observacoes: null,
      origem: 'cardapio', cadastradoEm: antes ? antes.cadastradoEm : p.criadoEm, aceitouEm: p.criadoEm,
    });
  }
  emitir(salaVendedor(v.id), 'novo_pedido', pedidoDto(p));
  return [201, pedidoDto(p)];
}

function meuPedido(v, id) {
  const p = pedidos.get(id);
  exigir(p && (!v || p.vendedorId === v.id), 'Pedido não encontrado.', 404);
  return p;
}

const listarPedidos = ({ v }) => [200, [...pedidos.values()]
  .filter((p) => p.vendedorId === v.id).sort((a, b) => b.criadoEm - a.criadoEm).map(pedidoDto)];

function limparLocalizacao(p) {
  if (p.latitude == null) return;
  Object.assign(p, { latitude: null, longitude: null, precisao: null, localizacaoEm: null });
  emitir([salaVendedor(p.vendedorId), salaPedido(p.id)], 'localizacao_removida', { pedidoId: p.id });
}

function atualizarStatus({ v, params, body }) {
  const p = meuPedido(v, params.id);
  const status = texto(body.status).toUpperCase();
  exigir(status, 'Informe o status.');
  exigir(!p.cancelado, 'Este pedido foi cancelado e não muda mais de status.', 409);
  p.status = status;
  const saldo = () => saldoDe(v, p.clienteTelefone, p.clienteNome);
  if (status === 'ENTREGUE' && !p.cashbackCreditado && p.cashbackGanho > 0) {
    saldo().saldo = dinheiro(saldo().saldo + p.cashbackGanho);
    p.cashbackCreditado = true;
  }
  if (status === 'CANCELADO') {
    p.cancelado = true;
    const s = saldo();
    s.saldo = dinheiro(s.saldo + p.cashbackUsado - (p.cashbackCreditado ? p.cashbackGanho : 0));
    if (s.saldo < 0) s.saldo = 0;
    p.cashbackCreditado = false;
    const c = p.cupomId && v.cupons.get(p.cupomId);
    if (c && c.usos > 0) c.usos--;
  }
  if (status === 'ENTREGUE' || status === 'CANCELADO') limparLocalizacao(p);
  return [204];
}

// Mensagens: com token e' o lojista (remetente do corpo, "vendedor" por padrao);
// sem Authorization e' o cliente, e o remetente e' sempre "cliente".
function listarMensagens({ v, params }) {
  const p = meuPedido(v, params.id);
  return [200, (p.mensagens || []).slice().sort((a, b) => a.enviadoEm - b.enviadoEm)];
}

function enviarMensagem({ v, params, body }) {
  const p = meuPedido(v, params.id);
  const corpo = texto(body.texto);
  exigir(corpo, 'Escreva a mensagem.');
  const m = {
    id: novoId(), pedidoId: p.id, remetente: v ? texto(body.remetente) || 'vendedor' : 'cliente',
    texto: corpo, enviadoEm: agora(),
  };
  (p.mensagens = p.mensagens || []).push(m);
  emitir([salaPedido(p.id), salaVendedor(p.vendedorId)], 'nova_mensagem', m);
  return [201, m];
}

// Localizacao ao vivo do cliente/entregador (so para o acompanhamento; nao esta no ApiService).
function receberLocalizacao({ params, body }) {
  const p = meuPedido(null, params.id);
  const latitude = numero(body.latitude);
  const longitude = numero(body.longitude);
  exigir(latitude != null && longitude != null && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180,
    'Informe latitude e longitude.');
  Object.assign(p, { latitude, longitude, precisao: numero(body.precisao), localizacaoEm: agora() });
  emitir([salaVendedor(p.vendedorId), salaPedido(p.id)], 'localizacao_atualizada', {
    pedidoId: p.id, latitude, longitude, precisao: p.precisao, localizacaoEm: p.localizacaoEm,
  });
  return [204];
}

function removerLocalizacao({ params }) {
  limparLocalizacao(meuPedido(null, params.id));
  return [204];
}

// ---------- rotas: pix e logo ----------
function atualizarPix({ v, body }) {
  v.chavePix = texto(body.chavePix) || null;
  return [204];
}

function enviarLogo(ctx) {
  const arq = arquivoDoCorpo(ctx.body, 'logo', 'image/');
  apagarArquivo(ctx.v.logoUrl);
  ctx.v.logoUrl = guardarArquivo(ctx, arq).url;
  return [201, { logoUrl: ctx.v.logoUrl }];
}

function removerLogo({ v }) {
  apagarArquivo(v.logoUrl);
  v.logoUrl = null;
  return [204];
}

// ---------- rotas: cupons ----------
function dadosCupom(v, body, id) {
  const d = {
    titulo: texto(body.titulo).replace(/\s+/g, ' '),
    palavraChave: texto(body.palavraChave).replace(/\s+/g, ' '),
    tipoDesconto: texto(body.tipoDesconto).toUpperCase(),
    valorDesconto: numero(body.valorDesconto),
    mensagem: texto(body.mensagem) || null,
    mostrarJanela: body.mostrarJanela === true,
    revelarPalavra: body.mostrarJanela === true && body.revelarPalavra === true,
    ativo: body.ativo !== false,
    pedidoMinimo: numero(body.pedidoMinimo) || null,
    inicioEm: numero(body.inicioEm), fimEm: numero(body.fimEm),
    limiteUsos: numero(body.limiteUsos),
  };
  exigir(d.titulo, 'Dê um título ao cupom.');
  exigir(/^[\p{L}\p{N} _-]{3,30}$/u.test(d.palavraChave), 'A palavra-chave precisa ter de 3 a 30 caracteres (letras, números, espaço, hífen ou _).');
  exigir(['PERCENTUAL', 'VALOR'].includes(d.tipoDesconto), 'Tipo de desconto inválido.');
  exigir(d.valorDesconto != null && d.valorDesconto > 0, 'Informe quanto de desconto o cupom dá.');
  exigir(d.tipoDesconto !== 'PERCENTUAL' || d.valorDesconto <= 100, 'A porcentagem vai de 1% a 100%.');
  exigir(d.pedidoMinimo == null || d.pedidoMinimo > 0, 'Pedido mínimo inválido.');
  exigir(d.limiteUsos == null || (Number.isInteger(d.limiteUsos) && d.limiteUsos >= 1), 'O limite de usos deve ser um número inteiro maior que zero.');
  exigir(d.inicioEm == null || d.fimEm == null || d.fimEm > d.inicioEm, 'A data final precisa ser depois da data de início.');
  const repetido = [...v.cupons.values()].some((c) => c.id !== id && semAcento(c.palavraChave) === semAcento(d.palavraChave));
  exigir(!repetido, 'Já existe um cupom com essa palavra-chave.', 409);
  return d;
}

const listarCupons = ({ v }) => [200, [...v.cupons.values()].map(cupomDto)];

function criarCupom({ v, body }) {
  const c = { id: novoId(), ...dadosCupom(v, body, null), usos: 0 };
  v.cupons.set(c.id, c);
  return [201, cupomDto(c)];
}

function meuCupom(v, id) {
  const c = v.cupons.get(id);
  exigir(c, 'Cupom não encontrado.', 404);
  return c;
}

function editarCupom({ v, params, body }) {
  const c = meuCupom(v, params.id);
  Object.assign(c, dadosCupom(v, body, c.id));
  return [200, cupomDto(c)];
}

function ligarDesligarCupom({ v, params, body }) {
  const c = meuCupom(v, params.id);
  if (typeof body.ativo === 'boolean') c.ativo = body.ativo;
  if (typeof body.mostrarJanela === 'boolean') c.mostrarJanela = body.mostrarJanela;
  if (!c.mostrarJanela) c.revelarPalavra = false;
  return [200, cupomDto(c)];
}

function excluirCupom({ v, params }) {
  meuCupom(v, params.id);
  v.cupons.delete(params.id);
  if (v.video && v.video.cupomId === params.id) v.video.cupomId = null;
  return [204];
}

// ---------- rotas: cashback ----------
const buscarCashback = ({ v }) => [200, cashbackDe(v)];

function salvarCashback({ v, body }) {
  const cb = { ...v.cashback };
  if (typeof body.ativo === 'boolean') cb.ativo = body.ativo;
  if (body.percentual != null) {
    exigir(numero(body.percentual) != null && body.percentual >= 0.1 && body.percentual <= 50,
      'A porcentagem do cashback precisa ficar entre 0,1% e 50%.');
    cb.percentual = body.percentual;
  }
  if (body.pedidoMinimo != null) {
    exigir(numero(body.pedidoMinimo) != null && body.pedidoMinimo >= 0 && body.pedidoMinimo <= 10000, 'Pedido mínimo inválido.');
    cb.pedidoMinimo = body.pedidoMinimo > 0 ? body.pedidoMinimo : null; // 0 = sem minimo
  }
  if (body.usoMaximoPercentual != null) {
    exigir(Number.isInteger(body.usoMaximoPercentual) && body.usoMaximoPercentual >= 1 && body.usoMaximoPercentual <= 100,
      'O limite de uso por pedido precisa ser de 1% a 100%.');
    cb.usoMaximoPercentual = body.usoMaximoPercentual;
  }
  v.cashback = cb;
  return [200, cashbackDe(v)];
}

// ---------- rotas: video da janela ----------
const buscarVideo = ({ v }) => [200, { video: videoDto(v) }];

function cupomDoVideo(v, cupomId) {
  const id = texto(cupomId);
  if (!id) return null;
  meuCupom(v, id);
  return id;
}

function enviarVideo(ctx) {
  const { v, body } = ctx;
  const arq = arquivoDoCorpo(body, 'video', 'video/');
  exigir(arq.dados.length <= MAX_VIDEO, 'O vídeo pode ter no máximo 50 MB.', 413);
  const cupomId = cupomDoVideo(v, body.campos.cupomId);
  if (v.video && v.video.enviado) apagarArquivo(v.video.url);
  v.video = {
    titulo: texto(body.campos.titulo) || null, url: guardarArquivo(ctx, arq).url, fonte: 'upload',
    ativo: body.campos.ativo !== 'false', embedUrl: null, atualizadoEm: agora(), enviado: true,
    tamanhoBytes: arq.dados.length, cupomId,
  };
  return [201, { video: videoDto(v) }];
}

function salvarVideoLink({ v, body }) {
  const url = texto(body.url);
  exigir(/^https?:\/\/\S+$/i.test(url), 'Informe um link de vídeo válido.');
  const yt = /(?:youtube\.com\/(?:watch\?v=|shorts\/|embed\/)|youtu\.be\/)([\w-]{6,})/i.exec(url);
  if (v.video && v.video.enviado) apagarArquivo(v.video.url);
  v.video = {
    titulo: texto(body.titulo) || null, url, fonte: yt ? 'youtube' : 'link', ativo: body.ativo !== false,
    embedUrl: yt ? `https://www.youtube.com/embed/${yt[1]}` : null, atualizadoEm: agora(),
    enviado: false, tamanhoBytes: null, cupomId: v.video ? v.video.cupomId : null,
  };
  return [200, { video: videoDto(v) }];
}

function meuVideo(v) {
  exigir(v.video, 'Nenhum vídeo cadastrado.', 404);
  return v.video;
}

function salvarDadosVideo({ v, body }) {
  const j = meuVideo(v);
  j.cupomId = cupomDoVideo(v, body.cupomId);
  j.titulo = texto(body.titulo) || null;
  if (typeof body.ativo === 'boolean') j.ativo = body.ativo;
  j.atualizadoEm = agora();
  return [200, { video: videoDto(v) }];
}

function ligarDesligarVideo({ v, body }) {
  const j = meuVideo(v);
  exigir(typeof body.ativo === 'boolean', 'Informe ativo (true ou false).');
  j.ativo = body.ativo;
  j.atualizadoEm = agora();
  return [200, { video: videoDto(v) }];
}

function removerVideo({ v }) {
  if (v.video && v.video.enviado) apagarArquivo(v.video.url);
  v.video = null;
  return [204];
}

// ---------- rotas: suporte ----------
function listarSuporte({ v }) {
  for (const m of v.suporte) m.lida = true;
  return [200, v.suporte.map(suporteDto)];
}

function enviarSuporte({ v, body }) {
  const corpo = texto(body.texto);
  exigir(corpo, 'Escreva a mensagem.');
  return [201, novaMensagemSuporte(v.suporte, 'vendedor', corpo, salaVendedor(v.id))];
}

const suporteNaoLidas = ({ v }) => [200, { total: v.suporte.filter((m) => !m.lida).length }];

function listarSuporteVisitante({ query }) {
  const deviceId = texto(query.get('deviceId') || '');
  exigir(deviceId, 'Informe o deviceId.');
  return [200, (visitantes.get(deviceId) || { mensagens: [] }).mensagens.map(suporteDto)];
}

function enviarSuporteVisitante({ body }) {
  const deviceId = texto(body.deviceId);
  const corpo = texto(body.texto);
  exigir(deviceId, 'Informe o deviceId.');
  exigir(corpo, 'Escreva a mensagem.');
  if (!visitantes.has(deviceId)) visitantes.set(deviceId, { contato: null, mensagens: [] });
  const conversa = visitantes.get(deviceId);
  conversa.contato = texto(body.contato) || conversa.contato;
  return [201, novaMensagemSuporte(conversa.mensagens, 'visitante', corpo, salaVisitante(deviceId))];
}

// O "suporte" responde: { vendedorId | email | deviceId, texto }. So existe no stub.
function responderSuporte({ body }) {
  const corpo = texto(body.texto);
  exigir(corpo, 'Escreva a resposta.');
  const deviceId = texto(body.deviceId);
  if (deviceId) {
    const conversa = visitantes.get(deviceId);
    exigir(conversa, 'Visitante não encontrado.', 404);
    return [201, novaMensagemSuporte(conversa.mensagens, 'suporte', corpo, salaVisitante(deviceId))];
  }
  const email = texto(body.email).toLowerCase();
  const v = vendedores.get(texto(body.vendedorId)) || [...vendedores.values()].find((x) => email && x.email === email);
  exigir(v, 'Vendedor não encontrado.', 404);
  return [201, novaMensagemSuporte(v.suporte, 'suporte', corpo, salaVendedor(v.id))];
}

// ---------- arquivos enviados ----------
function servirArquivo({ params, res }) {
  const a = arquivos.get(params.id);
  exigir(a, 'Arquivo não encontrado.', 404);
  res.writeHead(200, { 'Content-Type': a.tipo, 'Content-Length': a.dados.length, 'Cache-Control': 'no-store' });
  res.end(a.dados);
  return null;
}

// ---------- tabela de rotas ----------
// auth: true = token obrigatorio, 'opcional' = usa o token se vier; livre402: nao e' edicao.
const rotas = [];
function rota(metodo, caminho, acao, opcoes = {}) {
  const nomes = [];
  const padrao = caminho.replace(/:(\w+)/g, (_, n) => { nomes.push(n); return '([^/]+)'; });
  rotas.push({ metodo, re: new RegExp(`^${padrao}$`), nomes, acao, ...opcoes });
}
const A = { auth: true };

rota('POST', 'auth/cadastro', cadastro);
rota('POST', 'auth/login', login);
rota('POST', 'auth/logout', logout, { auth: true, livre402: true });
rota('GET', 'auth/buscar-email', buscarEmail);
rota('POST', 'auth/esqueci-senha', esqueciSenha);
rota('POST', 'auth/redefinir-senha', redefinirSenha);
rota('GET', 'vendedores/perfil', perfil, A);
rota('PUT', 'vendedores/pix', atualizarPix, A);
rota('POST', 'vendedores/logo', enviarLogo, A);
rota('DELETE', 'vendedores/logo', removerLogo, A);
rota('GET', 'vendedores/:slug/cardapio', cardapioPublico);
rota('POST', 'vendedores/:slug/pedidos', criarPedido);
rota('GET', 'categorias', listarCategorias, A);
rota('POST', 'categorias', criarCategoria, A);
rota('PUT', 'categorias', renomearCategoria, A);
rota('DELETE', 'categorias', removerCategoria, A);
rota('GET', 'produtos', listarProdutos, A);
rota('POST', 'produtos/upload-imagem', uploadImagem, A);
rota('POST', 'produtos', criarProduto, A);
rota('PUT', 'produtos/:id', atualizarProduto, A);
rota('DELETE', 'produtos/:id', removerProduto, A);
rota('GET', 'clientes', listarClientes, A);
rota('POST', 'clientes', criarCliente, A);
rota('GET', 'clientes/cadastrados', clientesCadastrados, A);
rota('GET', 'pedidos', listarPedidos, A);
rota('PATCH', 'pedidos/:id/status', atualizarStatus, A);
rota('GET', 'pedidos/:id/mensagens', listarMensagens, A);
rota('POST', 'pedidos/:id/mensagens', enviarMensagem, { auth: 'opcional' });
rota('POST', 'pedidos/:id/localizacao', receberLocalizacao);
rota('DELETE', 'pedidos/:id/localizacao', removerLocalizacao);
rota('GET', 'cupons', listarCupons, A);
rota('POST', 'cupons', criarCupom, A);
rota('PUT', 'cupons/:id', editarCupom, A);
rota('PATCH', 'cupons/:id', ligarDesligarCupom, A);
rota('DELETE', 'cupons/:id', excluirCupom, A);
rota('GET', 'cashback', buscarCashback, A);
rota('PUT', 'cashback', salvarCashback, A);
rota('GET', 'janela-video', buscarVideo, A);
rota('POST', 'janela-video/upload', enviarVideo, A);
rota('PUT', 'janela-video', salvarVideoLink, A);
rota('PUT', 'janela-video/dados', salvarDadosVideo, A);
rota('PATCH', 'janela-video', ligarDesligarVideo, A);
rota('DELETE', 'janela-video', removerVideo, A);
rota('GET', 'suporte/mensagens', listarSuporte, A);
rota('POST', 'suporte/mensagens', enviarSuporte, { auth: true, livre402: true });
rota('GET', 'suporte/nao-lidas', suporteNaoLidas, A);
rota('GET', 'suporte/visitante/mensagens', listarSuporteVisitante);
rota('POST', 'suporte/visitante/mensagens', enviarSuporteVisitante);
rota('POST', 'suporte/responder', responderSuporte);
rota('GET', 'arquivos/:id', servirArquivo);
rota('GET', 'arquivos/:id/:nome', servirArquivo);

// ---------- http ----------
function responder(res, status, corpo) {
  if (corpo === undefined) { res.writeHead(status); res.end(); return; }
  const json = JSON.stringify(corpo);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(json) });
  res.end(json);
}

function lerCorpo(req) {
  return new Promise((resolve, reject) => {
    const partes = [];
    let total = 0;
    req.on('data', (c) => { total += c.length; if (total <= MAX_CORPO) partes.push(c); });
    req.on('end', () => (total > MAX_CORPO
      ? reject(new Erro(413, 'O arquivo é grande demais. O vídeo pode ter no máximo 50 MB.'))
      : resolve(Buffer.concat(partes))));
    req.on('error', reject);
  });
}

// Leitor de multipart/form-data: { campos: {nome: texto}, arquivos: {nome: {nomeArquivo, tipo, dados}} }.
function lerMultipart(buf, tipo) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(tipo);
  exigir(m, 'Multipart sem boundary.');
  const sep = Buffer.from('--' + (m[1] || m[2]).trim());
  const campos = {};
  const arquivosEnviados = {};
  let pos = buf.indexOf(sep);
  while (pos !== -1) {
    const ini = pos + sep.length;
    if (buf.subarray(ini, ini + 2).toString() === '--') break;
    const prox = buf.indexOf(sep, ini);
    if (prox === -1) break;
    const parte = buf.subarray(ini + 2, prox - 2); // sem os CRLF em volta
    const fimCab = parte.indexOf('\r\n\r\n');
    if (fimCab !== -1) {
      const cab = parte.subarray(0, fimCab).toString('utf8');
      const dados = parte.subarray(fimCab + 4);
      const nome = (/;\s*name="([^"]*)"/i.exec(cab) || [])[1];
      const arq = /;\s*filename="([^"]*)"/i.exec(cab);
      const ct = (/content-type:\s*([^\r\n]+)/i.exec(cab) || [])[1];
      if (nome && arq) arquivosEnviados[nome] = { nomeArquivo: arq[1], tipo: (ct || 'application/octet-stream').trim(), dados: Buffer.from(dados) };
      else if (nome) campos[nome] = dados.toString('utf8');
    }
    pos = prox;
  }
  return { campos, arquivos: arquivosEnviados };
}

async function atender(req, res) {
  const url = new URL(req.url, 'http://stub');
  const caminho = url.pathname.replace(/^\/+|\/+$/g, '');
  let params = null;
  const r = rotas.find((x) => {
    if (x.metodo !== req.method) return false;
    const m = x.re.exec(caminho);
    if (m) params = Object.fromEntries(x.nomes.map((n, i) => [n, decodeURIComponent(m[i + 1])]));
    return !!m;
  });
  if (!r) return responder(res, 404, { erro: 'Rota não encontrada.' });

  const cru = await lerCorpo(req); // lido antes de qualquer resposta, mesmo as de erro
  let v = null;
  if (r.auth) {
    v = vendedores.get(tokens.get(tokenDe(req))) || null;
    if (!v && (r.auth === true || req.headers.authorization != null)) {
      return responder(res, 401, { erro: 'Sessão expirada. Entre novamente.' });
    }
    if (v && req.method !== 'GET' && !r.livre402 && trialAcabou(v)) {
      return responder(res, 402, { erro: 'Seu teste grátis terminou. Assine um plano para continuar editando.' });
    }
  }

  const tipo = req.headers['content-type'] || '';
  let body = {};
  if (/multipart\/form-data/i.test(tipo)) body = lerMultipart(cru, tipo);
  else if (cru.length) {
    try { body = JSON.parse(cru.toString('utf8')); } catch { throw new Erro(400, 'JSON inválido.'); }
    if (body === null || typeof body !== 'object') body = {};
  }
  const saida = r.acao({ req, res, params, query: url.searchParams, body, v });
  if (saida) responder(res, saida[0], saida[1]);
}

const servidor = http.createServer((req, res) => {
  atender(req, res).catch((e) => {
    if (!(e instanceof Erro)) console.error(e);
    if (!res.headersSent) responder(res, e.status || 500, { erro: e instanceof Erro ? e.message : 'Erro interno do servidor.' });
  });
});

io = new Server(servidor, { cors: { origin: '*' } });
io.on('connection', (socket) => {
  // Cada evento recebe o id como texto (o app manda assim); um objeto { id } tambem serve.
  const entrar = (sala) => (arg) => {
    const id = arg && typeof arg === 'object' ? arg.id || arg.vendedorId || arg.pedidoId || arg.deviceId : arg;
    if (id != null && String(id)) socket.join(sala(String(id)));
  };
  socket.on('entrar_vendedor', entrar(salaVendedor));
  socket.on('entrar_pedido', entrar(salaPedido));
  socket.on('entrar_visitante', entrar(salaVisitante));
});

const porta = process.env.PORT === undefined || process.env.PORT === '' ? 3000 : Number(process.env.PORT);
servidor.listen(porta, '127.0.0.1', () => {
  console.log(`stub ouvindo em http://127.0.0.1:${servidor.address().port}/`);
});
