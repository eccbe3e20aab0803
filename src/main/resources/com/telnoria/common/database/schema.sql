-- Tables, views and sequences that com.telnoria.common names, in Oracle DDL (also read by H2 in MODE=Oracle).
-- On an Oracle server each schema is a user (CREATE USER); the unqualified tables belong to the session user.

CREATE SCHEMA calib;
CREATE SCHEMA cdt;
CREATE SCHEMA cinop;
CREATE SCHEMA corporate;
CREATE SCHEMA customer;
CREATE SCHEMA delivery;
CREATE SCHEMA ecommerce;
CREATE SCHEMA global;
CREATE SCHEMA idt;
CREATE SCHEMA mailstore;
CREATE SCHEMA master;
CREATE SCHEMA ofs;
CREATE SCHEMA omi;
CREATE SCHEMA pearson;
CREATE SCHEMA portal;
CREATE SCHEMA services;
CREATE SCHEMA transcriber;

CREATE TABLE calib.answerchoices (
  ansitem NUMBER,
  answerchoice NUMBER,
  apriori NUMBER,
  bnf VARCHAR2(4000),
  category NUMBER,
  grp NUMBER,
  maxrevision NUMBER,
  swrevision NUMBER,
  tagstring VARCHAR2(4000),
  value VARCHAR2(4000)
);
CREATE TABLE calib.audioformats (
  audioformat NUMBER,
  encoding VARCHAR2(4000),
  samplerate NUMBER
);
CREATE TABLE calib.batches (
  batch NUMBER,
  batchkey VARCHAR2(4000),
  billing NUMBER,
  billto VARCHAR2(4000),
  l1 VARCHAR2(4000),
  notes VARCHAR2(4000),
  printed DATE,
  reading NUMBER,
  repository NUMBER,
  telnumset NUMBER,
  testpaper NUMBER,
  valid_end DATE,
  valid_start DATE,
  variant NUMBER
);
CREATE TABLE calib.batchparams (
  batch NUMBER,
  batchparam NUMBER,
  bpname VARCHAR2(4000),
  bpvalue VARCHAR2(4000)
);
CREATE TABLE calib.billings (
  billing NUMBER,
  billto VARCHAR2(4000)
);
CREATE TABLE calib.cuelangs (
  cue NUMBER,
  cuelang NUMBER,
  l1 VARCHAR2(4000),
  l2 VARCHAR2(4000),
  markup VARCHAR2(4000),
  recording NUMBER
);
CREATE TABLE calib.cuelistitems (
  cue NUMBER,
  cuelist NUMBER,
  cuelistitem NUMBER,
  seq NUMBER
);
CREATE TABLE calib.cuelists (
  cuelist NUMBER,
  descr VARCHAR2(4000)
);
CREATE TABLE calib.cues (
  cue NUMBER,
  cuetype NUMBER,
  descr VARCHAR2(4000)
);
CREATE TABLE calib.cuetypes (
  cuetype NUMBER,
  descr VARCHAR2(4000)
);
CREATE TABLE calib.dicts (
  descr VARCHAR2(4000),
  dict NUMBER,
  dicttype NUMBER,
  language VARCHAR2(4000)
);
CREATE TABLE calib.distproducts (
  distproduct NUMBER,
  distr NUMBER,
  label VARCHAR2(4000),
  price NUMBER,
  product NUMBER,
  repository NUMBER
);
CREATE TABLE calib.durstatsets (
  descr VARCHAR2(4000),
  durstatset NUMBER
);
CREATE TABLE calib.formreadings (
  formreading NUMBER,
  reading NUMBER,
  variant NUMBER
);
CREATE TABLE calib.fsms (
  descr VARCHAR2(4000),
  fsm NUMBER
);
CREATE TABLE calib.fsmstates (
  action VARCHAR2(4000),
  cue1 NUMBER,
  cue2 NUMBER,
  cue3 NUMBER,
  fsm NUMBER,
  fsm1 NUMBER,
  grp NUMBER,
  item1 NUMBER,
  label VARCHAR2(4000),
  state NUMBER
);
CREATE TABLE calib.gparams (
  gparam VARCHAR2(4000),
  grtype VARCHAR2(4000),
  instrcue NUMBER,
  namecue NUMBER,
  range VARCHAR2(4000),
  webgrading VARCHAR2(4000),
  wwwinstr VARCHAR2(4000)
);
CREATE TABLE calib.graders (
  billing NUMBER,
  gtype VARCHAR2(4000),
  person NUMBER,
  pin NUMBER,
  valid_end DATE,
  valid_start DATE,
  variant NUMBER
);
CREATE TABLE calib.gradersetitems (
  enabled VARCHAR2(4000),
  graderset NUMBER,
  pin NUMBER
);
CREATE TABLE calib.gradersets (
  descr VARCHAR2(4000),
  graderset NUMBER
);
CREATE TABLE calib.graderstreams (
  grader NUMBER,
  rpt NUMBER,
  tgnum NUMBER
);
CREATE TABLE calib.grades (
  ansitem NUMBER,
  call NUMBER,
  gparam VARCHAR2(4000),
  grade NUMBER,
  grader NUMBER,
  grp NUMBER,
  response NUMBER,
  time DATE,
  value VARCHAR2(4000)
);
CREATE TABLE calib.gradesets (
  callcoverage NUMBER,
  displayac VARCHAR2(4000),
  enabled VARCHAR2(4000),
  gparam VARCHAR2(4000),
  graderset NUMBER,
  gradeset NUMBER,
  grp NUMBER,
  itemcoverage NUMBER,
  itemcoveragetype NUMBER,
  maxitem NUMBER,
  minitem NUMBER,
  numgraders NUMBER,
  responseset NUMBER,
  rptfrac NUMBER,
  seq NUMBER,
  userset NUMBER
);
CREATE TABLE calib.greports (
  call NUMBER,
  cliphigh NUMBER,
  cliplow NUMBER,
  cnt NUMBER,
  covariance NUMBER,
  facet NUMBER,
  greport NUMBER,
  grptlin NUMBER,
  grptparam VARCHAR2(4000),
  grptscaling NUMBER,
  hfacet NUMBER,
  nmparam NUMBER,
  offset NUMBER,
  scale NUMBER,
  smparam NUMBER,
  swrevision NUMBER,
  variance NUMBER,
  vmparam NUMBER
);
CREATE TABLE calib.groups (
  anstype VARCHAR2(4000),
  beeps VARCHAR2(4000),
  descr VARCHAR2(4000),
  dict NUMBER,
  durstatset NUMBER,
  end_to NUMBER,
  gradefirstitem VARCHAR2(4000),
  grp NUMBER,
  hmmset NUMBER,
  init_to NUMBER,
  lcode VARCHAR2(4000),
  maxdtmf NUMBER,
  maxtime NUMBER,
  mindtmf NUMBER,
  nathmmset NUMBER,
  prcue NUMBER,
  qtype VARCHAR2(4000),
  viewable VARCHAR2(4000)
);
CREATE TABLE calib.grptlins (
  grptparam VARCHAR2(4000),
  maxrevision NUMBER,
  swrevision NUMBER
);
CREATE TABLE calib.grptparams (
  commonname VARCHAR2(4000),
  descr VARCHAR2(4000),
  displayerev NUMBER,
  grptparam VARCHAR2(4000),
  grptparampk NUMBER,
  notes VARCHAR2(4000)
);
CREATE TABLE calib.grptraschs (
  grptparam VARCHAR2(4000)
);
CREATE TABLE calib.grptscalings (
  grptparam VARCHAR2(4000),
  maxrevision NUMBER,
  swrevision NUMBER
);
CREATE TABLE calib.hmmsets (
  descr VARCHAR2(4000),
  hmmset NUMBER
);
CREATE TABLE calib.htrans (
  backnoise VARCHAR2(4000),
  backspeech VARCHAR2(4000),
  cphrase NUMBER,
  foraccent VARCHAR2(4000),
  gparam VARCHAR2(4000),
  grader NUMBER,
  htran NUMBER,
  negated VARCHAR2(4000),
  phrase NUMBER,
  poorsig VARCHAR2(4000),
  regaccent VARCHAR2(4000),
  response NUMBER,
  time DATE,
  unusual VARCHAR2(4000)
);
CREATE TABLE calib.images (
  descr VARCHAR2(4000),
  image NUMBER,
  key VARCHAR2(4000),
  name VARCHAR2(4000)
);
CREATE TABLE calib.instructions (
  instruction NUMBER,
  notes VARCHAR2(4000),
  stylesheet VARCHAR2(4000)
);
CREATE TABLE calib.instructlangs (
  instruction VARCHAR2(4000),
  instructlang NUMBER,
  lcode VARCHAR2(4000)
);
CREATE TABLE calib.items (
  ansitem NUMBER,
  cue NUMBER,
  description VARCHAR2(4000),
  difficulty NUMBER,
  end_to NUMBER,
  exclusivity NUMBER,
  gradeable VARCHAR2(4000),
  grp NUMBER,
  init_to NUMBER,
  item NUMBER,
  itemseq NUMBER,
  itemset NUMBER,
  maxtime NUMBER,
  notes VARCHAR2(4000),
  parent NUMBER,
  type VARCHAR2(4000)
);
CREATE TABLE calib.itemtypes (
  itemtype VARCHAR2(4000)
);
CREATE TABLE calib.machgrades (
  mparam NUMBER,
  response NUMBER,
  swrevision NUMBER,
  value VARCHAR2(4000)
);
CREATE TABLE calib.machgradestodo (
  call NUMBER,
  insertions NUMBER,
  priority NUMBER
);
CREATE TABLE calib.mgcalls (
  call NUMBER,
  endtime DATE,
  mgcall NUMBER,
  starttime DATE,
  mgrun NUMBER,
  insertions NUMBER
);
CREATE TABLE calib.mgruns (
  cmdline VARCHAR2(4000),
  endtime DATE,
  mghost NUMBER,
  mgrun NUMBER,
  starttime DATE,
  swrevision NUMBER,
  userid VARCHAR2(4000)
);
CREATE TABLE calib.mparams (
  maxrevision NUMBER,
  mparam NUMBER,
  name VARCHAR2(4000),
  swrevision NUMBER
);
CREATE TABLE calib.nnets (
  ansitem NUMBER,
  answerchoice NUMBER,
  facet NUMBER,
  grp NUMBER,
  maxrevision NUMBER,
  mparam NUMBER,
  nnet NUMBER,
  pron NUMBER,
  swrevision NUMBER
);
CREATE TABLE calib.orderlogs (
  ordernum NUMBER
);
CREATE TABLE calib.orders (
  batch NUMBER,
  custprice NUMBER,
  distr NUMBER,
  notes VARCHAR2(4000),
  ordernum NUMBER,
  ordertime DATE,
  person NUMBER,
  product NUMBER,
  quantity NUMBER,
  refnum VARCHAR2(4000),
  site NUMBER,
  unitprice NUMBER
);
CREATE TABLE calib.phrases (
  phrase NUMBER,
  value VARCHAR2(4000)
);
CREATE TABLE calib.pinattributevalues (
  pin NUMBER
);
CREATE TABLE calib.pincreations (
  batch NUMBER
);
CREATE TABLE calib.pingenders (
  pin NUMBER
);
CREATE TABLE calib.pinlanguages (
  pin NUMBER
);
CREATE TABLE calib.pins (
  pin NUMBER,
  type VARCHAR2(4000)
);
CREATE TABLE calib.pinyobs (
  pin NUMBER
);
CREATE TABLE calib.products (
  active VARCHAR2(4000),
  description VARCHAR2(4000),
  name VARCHAR2(4000),
  product NUMBER,
  variant NUMBER
);
CREATE TABLE calib.prons (
  phonestring VARCHAR2(4000),
  pron NUMBER
);
CREATE TABLE calib.qpoolitems (
  ansitem NUMBER,
  grp NUMBER,
  qpool NUMBER,
  weight NUMBER
);
CREATE TABLE calib.qpools (
  descr VARCHAR2(4000),
  qpool NUMBER
);
CREATE TABLE calib.readingitems (
  agrp NUMBER,
  ansitem NUMBER,
  exclusivity NUMBER,
  item NUMBER,
  reading NUMBER,
  seq NUMBER
);
CREATE TABLE calib.readings (
  notes VARCHAR2(4000),
  reading NUMBER
);
CREATE TABLE calib.recordings (
  audioformat NUMBER,
  key VARCHAR2(4000),
  lcode VARCHAR2(4000),
  person NUMBER,
  recorded DATE,
  recording NUMBER,
  transcript VARCHAR2(4000)
);
CREATE TABLE calib.recs (
  answerchoice NUMBER,
  dict NUMBER,
  hmmset NUMBER,
  lmloglike NUMBER,
  loglike NUMBER,
  maxrevision NUMBER,
  phrase NUMBER,
  pron NUMBER,
  rank NUMBER,
  rec NUMBER,
  rectype NUMBER,
  response NUMBER,
  swrevision NUMBER
);
CREATE TABLE calib.recwords (
  duration NUMBER,
  loglike NUMBER,
  position NUMBER,
  rec NUMBER,
  word NUMBER
);
CREATE TABLE calib.repositories (
  repository NUMBER,
  batch NUMBER,
  count NUMBER,
  type VARCHAR2(4000)
);
CREATE TABLE calib.responses (
  ansitem NUMBER,
  anstype VARCHAR2(4000),
  call NUMBER,
  grp NUMBER,
  key VARCHAR2(4000),
  rectime DATE,
  response NUMBER,
  value VARCHAR2(4000)
);
CREATE TABLE calib.responsesets (
  descr VARCHAR2(4000),
  responseset NUMBER
);
CREATE TABLE calib.sat_batches (
  batch NUMBER
);
CREATE TABLE calib.sat_telnums (
  telserver NUMBER
);
CREATE TABLE calib.scgreports (
  call NUMBER,
  cimax NUMBER,
  cimin NUMBER,
  greport NUMBER,
  grptparam VARCHAR2(4000),
  swrevision NUMBER,
  value VARCHAR2(4000)
);
CREATE TABLE calib.scoredescrranges (
  descrcue NUMBER,
  rangemax NUMBER,
  rangemin NUMBER,
  rangetextcue NUMBER,
  scoredescr NUMBER,
  scoredescrrange VARCHAR2(4000)
);
CREATE TABLE calib.scoredescrs (
  commonnamecue NUMBER,
  descrcue NUMBER,
  grptparampk NUMBER,
  maxrevision NUMBER,
  scoredescr NUMBER,
  swrevision NUMBER
);
CREATE TABLE calib.scorereportlangs (
  lcode VARCHAR2(4000),
  scorereport NUMBER
);
CREATE TABLE calib.scorereports (
  handler VARCHAR2(4000),
  page VARCHAR2(4000),
  scorereport NUMBER,
  variant NUMBER
);
CREATE TABLE calib.stylesheetlangs (
  stylesheet NUMBER
);
CREATE TABLE calib.stylesheets (
  descr VARCHAR2(4000),
  name VARCHAR2(4000),
  stylesheet NUMBER
);
CREATE TABLE calib.swrevisions (
  currentrev VARCHAR2(4000),
  production VARCHAR2(4000),
  swrev NUMBER,
  swrevision NUMBER,
  used VARCHAR2(4000)
);
CREATE TABLE calib.testpapers (
  instruction VARCHAR2(4000),
  notes VARCHAR2(4000),
  papertype NUMBER,
  testpaper NUMBER
);
CREATE TABLE calib.togradeitems (
  tgnum NUMBER,
  gradeset NUMBER,
  response NUMBER,
  numneeded NUMBER
);
CREATE TABLE calib.userbatches (
  batch NUMBER,
  userbatch NUMBER,
  username VARCHAR2(4000)
);
CREATE TABLE calib.users (
  batch NUMBER,
  batchindex NUMBER,
  person NUMBER,
  pin NUMBER,
  readinglist NUMBER
);
CREATE TABLE calib.usersetitems (
  pin NUMBER,
  userset NUMBER
);
CREATE TABLE calib.usersets (
  descr VARCHAR2(4000),
  userset NUMBER
);
CREATE TABLE calib.usersettargets (
  maxfrac NUMBER,
  minfrac NUMBER,
  name VARCHAR2(4000),
  oper VARCHAR2(4000),
  userset NUMBER,
  usersettarget NUMBER,
  value VARCHAR2(4000),
  weight NUMBER
);
CREATE TABLE calib.variantblocks (
  bell VARCHAR2(4000),
  bins NUMBER,
  compulsory1 NUMBER,
  compulsory2 NUMBER,
  countercue NUMBER,
  displaycount NUMBER,
  gradeable VARCHAR2(4000),
  grp NUMBER,
  idtsectiongen NUMBER,
  instrdisplay VARCHAR2(4000),
  instructcuelist NUMBER,
  itemcuelist NUMBER,
  itemcuemode VARCHAR2(4000),
  maxgradeable NUMBER,
  mingradeable NUMBER,
  numpresent NUMBER,
  numprinted NUMBER,
  ordering VARCHAR2(4000),
  printordering VARCHAR2(4000),
  seq NUMBER,
  variant NUMBER,
  variantblock NUMBER,
  xslstyle VARCHAR2(4000)
);
CREATE TABLE calib.variantplatforms (
  platform NUMBER,
  variant NUMBER
);
CREATE TABLE calib.variants (
  active VARCHAR2(4000),
  descr VARCHAR2(4000),
  fsm NUMBER,
  name VARCHAR2(4000),
  pgrp NUMBER,
  postvariant NUMBER,
  prevariant NUMBER,
  qpool NUMBER,
  stylesheet NUMBER,
  type VARCHAR2(4000),
  variant NUMBER,
  vrptstruct NUMBER,
  xsl VARCHAR2(4000)
);
CREATE TABLE calib.variantsetitems (
  variant NUMBER,
  variantset NUMBER
);
CREATE TABLE calib.variantsets (
  descr VARCHAR2(4000),
  variantset NUMBER
);
CREATE TABLE calib.vbitemlimits (
  itemtype VARCHAR2(4000),
  limittype VARCHAR2(4000),
  value VARCHAR2(4000),
  variantblock NUMBER,
  vbitemlimit NUMBER
);
CREATE TABLE calib.viewablegroups (
  grp NUMBER
);
CREATE TABLE calib.vreportitems (
  grptparampk NUMBER,
  seq NUMBER,
  textvalue VARCHAR2(4000),
  value VARCHAR2(4000),
  vreport NUMBER,
  vreportitem NUMBER
);
CREATE TABLE calib.vreports (
  call NUMBER,
  dategraded DATE,
  swrevision NUMBER,
  visible VARCHAR2(4000),
  vreport NUMBER,
  vrptexception NUMBER
);
CREATE TABLE calib.vrptexceptioncues (
  cue NUMBER,
  vrptexception NUMBER
);
CREATE TABLE calib.vrptstructitems (
  grptparampk NUMBER,
  seq NUMBER,
  vrptstruct NUMBER
);
CREATE TABLE calib.vrptstructs (
  descr VARCHAR2(4000),
  vrptstruct NUMBER
);
CREATE TABLE calib.words (
  dict NUMBER,
  text VARCHAR2(4000),
  word NUMBER
);
CREATE TABLE calib.writtenresps (
  ansitem NUMBER,
  grp NUMBER,
  natfrac NUMBER,
  value VARCHAR2(4000)
);
CREATE TABLE cdt.clients (
  client NUMBER,
  clientid VARCHAR2(4000),
  lastupdate DATE,
  major NUMBER,
  minor NUMBER,
  revision NUMBER
);
CREATE TABLE cinop.examvariants (
  exam NUMBER,
  variant NUMBER
);
CREATE TABLE cinop.mails (
  call NUMBER,
  mail NUMBER,
  queued DATE
);
CREATE TABLE corporate.contacts (
  city VARCHAR2(4000),
  company VARCHAR2(4000),
  contact NUMBER,
  country VARCHAR2(4000),
  email VARCHAR2(4000),
  firstname VARCHAR2(4000),
  lastname VARCHAR2(4000),
  student VARCHAR2(4000),
  title VARCHAR2(4000),
  updateme VARCHAR2(4000),
  address1 VARCHAR2(4000),
  address2 VARCHAR2(4000),
  phone VARCHAR2(4000),
  state VARCHAR2(4000),
  zip VARCHAR2(4000)
);
CREATE TABLE corporate.demorequests (
  demorequest NUMBER,
  contact NUMBER,
  createtime DATE,
  salesforced DATE,
  comments VARCHAR2(4000),
  industry VARCHAR2(4000),
  issue VARCHAR2(4000),
  severity VARCHAR2(4000),
  tin NUMBER,
  referrername VARCHAR2(4000),
  referrercompany VARCHAR2(4000),
  referreremail VARCHAR2(4000)
);
CREATE TABLE corporate.helprequests (
  helprequest NUMBER,
  contact NUMBER,
  createtime DATE,
  salesforced DATE,
  comments VARCHAR2(4000),
  industry VARCHAR2(4000),
  issue VARCHAR2(4000),
  severity VARCHAR2(4000),
  tin NUMBER,
  referrername VARCHAR2(4000),
  referrercompany VARCHAR2(4000),
  referreremail VARCHAR2(4000)
);
CREATE TABLE corporate.inforequests (
  inforequest NUMBER,
  contact NUMBER,
  createtime DATE,
  salesforced DATE,
  comments VARCHAR2(4000),
  industry VARCHAR2(4000),
  issue VARCHAR2(4000),
  severity VARCHAR2(4000),
  tin NUMBER,
  referrername VARCHAR2(4000),
  referrercompany VARCHAR2(4000),
  referreremail VARCHAR2(4000)
);
CREATE TABLE corporate.questions (
  instruction VARCHAR2(4000),
  question VARCHAR2(4000),
  required VARCHAR2(4000),
  responsemode VARCHAR2(4000),
  text VARCHAR2(4000)
);
CREATE TABLE corporate.requestresponses (
  request NUMBER,
  response NUMBER
);
CREATE TABLE corporate.responses (
  createtime DATE,
  other VARCHAR2(4000),
  question VARCHAR2(4000),
  response NUMBER,
  seq NUMBER,
  show VARCHAR2(4000),
  text VARCHAR2(4000)
);
CREATE TABLE customer.azella_examlithos (
  batch NUMBER,
  exam NUMBER,
  lithocode NUMBER,
  readinglist NUMBER,
  variant NUMBER
);
CREATE TABLE customer.azella_exams (
  exam NUMBER,
  form VARCHAR2(4000),
  platform VARCHAR2(4000),
  stage NUMBER
);
CREATE TABLE customer.azella_lithocodes (
  lithocode NUMBER,
  type VARCHAR2(4000)
);
CREATE TABLE customer.azella_lithotins (
  lithocode NUMBER,
  tin NUMBER
);
CREATE TABLE delivery.binaries (
  binary NUMBER,
  descr VARCHAR2(4000),
  name VARCHAR2(4000)
);
CREATE TABLE delivery.binversions (
  binary NUMBER,
  binversion NUMBER,
  key VARCHAR2(4000),
  major NUMBER,
  minor NUMBER,
  revision NUMBER
);
CREATE TABLE delivery.dialouts (
  attempts NUMBER,
  completed NUMBER,
  dialout NUMBER,
  emails VARCHAR2(4000),
  "INTERVAL" NUMBER,
  localcall NUMBER,
  retries NUMBER,
  site NUMBER,
  status VARCHAR2(4000),
  telnum VARCHAR2(4000),
  telserver NUMBER,
  tin NUMBER,
  username VARCHAR2(4000),
  variant NUMBER
);
CREATE TABLE delivery.installers (
  installer NUMBER,
  key VARCHAR2(4000),
  name VARCHAR2(4000)
);
CREATE TABLE delivery.platforms (
  name VARCHAR2(4000),
  platform NUMBER,
  type VARCHAR2(4000)
);
CREATE TABLE delivery.releasebinaries (
  binversion NUMBER,
  release NUMBER
);
CREATE TABLE delivery.releases (
  installer NUMBER,
  major NUMBER,
  minor NUMBER,
  notes VARCHAR2(4000),
  platform NUMBER,
  release NUMBER,
  releasedate DATE,
  revision NUMBER
);
CREATE TABLE delivery.sites (
  active VARCHAR2(4000),
  description VARCHAR2(4000),
  dialouts VARCHAR2(4000),
  dnsname VARCHAR2(4000),
  name VARCHAR2(4000),
  site NUMBER
);
CREATE TABLE delivery.sitetelservers (
  site NUMBER,
  telserver NUMBER
);
CREATE TABLE ecommerce.coupons (
  code VARCHAR2(4000),
  coupon NUMBER,
  createtime DATE,
  discount NUMBER,
  site NUMBER,
  type VARCHAR2(4000),
  usage NUMBER,
  valid_from DATE,
  valid_thru DATE
);
CREATE TABLE ecommerce.orderlines (
  batch NUMBER,
  orderid NUMBER,
  orderline NUMBER,
  productrepository NUMBER,
  quantity NUMBER,
  rate NUMBER
);
CREATE TABLE ecommerce.orders (
  address VARCHAR2(4000),
  address2 VARCHAR2(4000),
  authcode VARCHAR2(4000),
  city VARCHAR2(4000),
  country NUMBER,
  coupon NUMBER,
  discount NUMBER,
  email VARCHAR2(4000),
  name VARCHAR2(4000),
  order_date DATE,
  orderid NUMBER,
  paycoupon NUMBER,
  paymentreceived NUMBER,
  province VARCHAR2(4000),
  receipt VARCHAR2(4000),
  school NUMBER,
  site NUMBER,
  state NUMBER,
  status VARCHAR2(4000),
  subtotal NUMBER,
  tax NUMBER,
  total NUMBER,
  txrefcode VARCHAR2(4000),
  xstatuscode VARCHAR2(4000),
  xstatusmsg VARCHAR2(4000),
  zip VARCHAR2(4000)
);
CREATE TABLE ecommerce.productrepositories (
  enabled VARCHAR2(4000),
  product NUMBER,
  productrepository NUMBER,
  repository NUMBER
);
CREATE TABLE ecommerce.products (
  code VARCHAR2(4000),
  descr VARCHAR2(4000),
  enabled VARCHAR2(4000),
  product NUMBER
);
CREATE TABLE ecommerce.rates (
  baserate NUMBER,
  enabled VARCHAR2(4000),
  price NUMBER,
  priority NUMBER,
  rate NUMBER,
  siteproduct NUMBER,
  valid_from DATE,
  valid_thru DATE,
  qtymin NUMBER,
  qtymax NUMBER
);
CREATE TABLE ecommerce.schools (
  city VARCHAR2(4000),
  country NUMBER,
  name VARCHAR2(4000),
  school NUMBER,
  state NUMBER,
  zip VARCHAR2(4000)
);
CREATE TABLE ecommerce.siteproducts (
  enabled VARCHAR2(4000),
  product NUMBER,
  site NUMBER,
  siteproduct NUMBER
);
CREATE TABLE ecommerce.sites (
  name VARCHAR2(4000),
  receipturi VARCHAR2(4000),
  site NUMBER,
  siteid VARCHAR2(4000)
);
CREATE TABLE ecommerce.taxrates (
  county VARCHAR2(4000),
  locality VARCHAR2(4000),
  postalcode VARCHAR2(4000),
  rate NUMBER,
  taxrate NUMBER,
  valid_from DATE,
  valid_thru DATE
);
CREATE TABLE global.countries (
  country NUMBER,
  name VARCHAR2(4000)
);
CREATE TABLE global.states (
  name VARCHAR2(4000),
  state NUMBER
);
CREATE TABLE mailstore.mailattrs (
  attrname VARCHAR2(4000),
  attrvalue VARCHAR2(4000),
  mailitem NUMBER
);
CREATE TABLE mailstore.mailitems (
  datequeued DATE,
  datesent DATE,
  mailitem NUMBER
);
CREATE TABLE master.billingcerts (
  billing NUMBER,
  certificate NUMBER
);
CREATE TABLE master.billings (
  billing NUMBER,
  billto VARCHAR2(4000),
  parent NUMBER,
  status VARCHAR2(4000)
);
CREATE TABLE master.callattributes (
  call NUMBER,
  callattribute NUMBER,
  name VARCHAR2(4000),
  value VARCHAR2(4000)
);
CREATE TABLE master.calls (
  ani VARCHAR2(4000),
  call NUMBER,
  devname VARCHAR2(4000),
  dnis VARCHAR2(4000),
  end_time DATE,
  environment NUMBER,
  originatoruri VARCHAR2(4000),
  pin NUMBER,
  start_time DATE,
  status VARCHAR2(4000)
);
CREATE TABLE master.certificates (
  certificate NUMBER,
  enabled VARCHAR2(4000),
  location VARCHAR2(4000),
  organization VARCHAR2(4000),
  website VARCHAR2(4000)
);
CREATE TABLE master.commproperties (
  commproperty NUMBER,
  descr VARCHAR2(4000),
  polltime VARCHAR2(4000),
  satserverhostname VARCHAR2(4000),
  satserveripaddr1 VARCHAR2(4000),
  satserveripaddr2 VARCHAR2(4000),
  satserveripaddr3 VARCHAR2(4000),
  satserverport VARCHAR2(4000)
);
CREATE TABLE master.conntelnumfmts (
  fromidd NUMBER,
  priority NUMBER,
  telnumformat NUMBER,
  toidd NUMBER
);
CREATE TABLE master.countries (
  code VARCHAR2(4000),
  country VARCHAR2(4000)
);
CREATE TABLE master.distributors (
  billing NUMBER,
  person NUMBER
);
CREATE TABLE master.environments (
  audioformat NUMBER,
  created DATE,
  environment NUMBER,
  latency NUMBER,
  latencystd NUMBER,
  mainlanguage VARCHAR2(4000),
  notes VARCHAR2(4000),
  telifver NUMBER,
  telserver NUMBER
);
CREATE TABLE master.idds (
  citycode VARCHAR2(4000),
  country VARCHAR2(4000),
  idd NUMBER,
  intlcode VARCHAR2(4000),
  location VARCHAR2(4000)
);
CREATE TABLE master.initvariants (
  callback NUMBER,
  initvariant NUMBER,
  l1 VARCHAR2(4000),
  note NUMBER,
  telnum NUMBER,
  variant NUMBER
);
CREATE TABLE master.languages (
  charset VARCHAR2(4000),
  country VARCHAR2(4000),
  isocode VARCHAR2(4000),
  language VARCHAR2(4000),
  lcode VARCHAR2(4000),
  population NUMBER
);
CREATE TABLE master.mghosts (
  enabled VARCHAR2(4000),
  hostname VARCHAR2(4000),
  mghost NUMBER,
  swrevision NUMBER
);
CREATE TABLE master.people (
  batch NUMBER,
  first_name VARCHAR2(4000),
  last_name VARCHAR2(4000),
  middle_name VARCHAR2(4000),
  notes VARCHAR2(4000),
  person NUMBER,
  username VARCHAR2(4000)
);
CREATE TABLE master.personinfos (
  personinfo NUMBER,
  person NUMBER,
  name VARCHAR2(4000),
  value VARCHAR2(4000)
);
CREATE TABLE master.phoneroutes (
  fromtelnum NUMBER,
  routetype VARCHAR2(4000),
  totelnum NUMBER
);
CREATE TABLE master.pins (
  pin NUMBER,
  test_name VARCHAR2(4000)
);
CREATE TABLE master.rolenames (
  rolename VARCHAR2(4000)
);
CREATE TABLE master.satcalls (
  call NUMBER,
  localcall NUMBER,
  received DATE,
  receivedone DATE,
  telserver NUMBER
);
CREATE TABLE master.telnumformats (
  format VARCHAR2(4000),
  telnumformat NUMBER
);
CREATE TABLE master.telnums (
  description VARCHAR2(4000),
  idd NUMBER,
  stdfmt VARCHAR2(4000),
  telnum NUMBER
);
CREATE TABLE master.telnumsetitems (
  printorder NUMBER,
  telnum NUMBER,
  telnumset NUMBER
);
CREATE TABLE master.telnumsets (
  descr VARCHAR2(4000),
  enabled VARCHAR2(4000),
  locname VARCHAR2(4000),
  telnumset NUMBER,
  type VARCHAR2(4000)
);
CREATE TABLE master.telservers (
  active VARCHAR2(4000),
  args VARCHAR2(4000),
  commproperty NUMBER,
  execname VARCHAR2(4000),
  expexecname VARCHAR2(4000),
  exptime NUMBER,
  gmtoffset NUMBER,
  hasdst VARCHAR2(4000),
  hostname VARCHAR2(4000),
  idd NUMBER,
  ip VARCHAR2(4000),
  iprefix VARCHAR2(4000),
  nprefix VARCHAR2(4000),
  ofsurl VARCHAR2(4000),
  outbound VARCHAR2(4000),
  prednis VARCHAR2(4000),
  rxgain NUMBER,
  telserver NUMBER,
  txgain NUMBER
);
CREATE TABLE master.usernames (
  password VARCHAR2(4000),
  username VARCHAR2(4000)
);
CREATE TABLE master.userroles (
  userrole NUMBER,
  username VARCHAR2(4000),
  rolename VARCHAR2(4000)
);
CREATE TABLE master.variants (
  descr VARCHAR2(4000),
  fsm NUMBER,
  variant NUMBER
);
CREATE TABLE master.webcalls (
  agent VARCHAR2(4000),
  end_time DATE,
  ip VARCHAR2(4000),
  pin NUMBER,
  start_time DATE,
  status VARCHAR2(4000),
  unameid VARCHAR2(4000),
  webcall NUMBER
);
CREATE TABLE ofs.files (
  checksum VARCHAR2(4000),
  key VARCHAR2(4000),
  name VARCHAR2(4000),
  numbytes NUMBER
);
CREATE TABLE pearson.batches (
  batch NUMBER
);
CREATE TABLE pearson.calls (
  call NUMBER,
  createtime DATE,
  registrationid NUMBER
);
CREATE TABLE pearson.calltransactions (
  call NUMBER,
  endtime DATE,
  starttime DATE,
  status VARCHAR2(4000)
);
CREATE TABLE pearson.items (
  accessionid NUMBER,
  item NUMBER
);
CREATE TABLE configs (
  config NUMBER,
  parameter VARCHAR2(4000),
  descr VARCHAR2(4000),
  value VARCHAR2(4000),
  value_it NUMBER
);
CREATE TABLE itexts (
  itext NUMBER,
  defaultlcode VARCHAR2(4000)
);
CREATE TABLE itextlangs (
  itext NUMBER,
  lcode VARCHAR2(4000),
  text VARCHAR2(4000)
);
CREATE TABLE configparameters (
  configparameter NUMBER,
  descr VARCHAR2(4000),
  parameter VARCHAR2(4000),
  value VARCHAR2(4000)
);
CREATE TABLE omi.configparameters (
  configparameter NUMBER,
  descr VARCHAR2(4000),
  parameter VARCHAR2(4000),
  value VARCHAR2(4000)
);
CREATE TABLE transcriber.configparameters (
  configparameter NUMBER,
  descr VARCHAR2(4000),
  parameter VARCHAR2(4000),
  value VARCHAR2(4000)
);
CREATE TABLE logins (
  login NUMBER,
  userpk NUMBER,
  ip VARCHAR2(4000),
  when DATE
);
CREATE TABLE omi.logins (
  login NUMBER,
  userpk NUMBER,
  ip VARCHAR2(4000),
  when DATE
);
CREATE TABLE transcriber.logins (
  login NUMBER,
  userpk NUMBER,
  ip VARCHAR2(4000),
  when DATE
);
CREATE TABLE roles (
  descr VARCHAR2(4000),
  disabled VARCHAR2(4000),
  displayname VARCHAR2(4000),
  role NUMBER,
  rolename VARCHAR2(4000)
);
CREATE TABLE omi.roles (
  descr VARCHAR2(4000),
  disabled VARCHAR2(4000),
  displayname VARCHAR2(4000),
  role NUMBER,
  rolename VARCHAR2(4000)
);
CREATE TABLE transcriber.roles (
  descr VARCHAR2(4000),
  disabled VARCHAR2(4000),
  displayname VARCHAR2(4000),
  role NUMBER,
  rolename VARCHAR2(4000)
);
CREATE TABLE roleuris (
  role NUMBER,
  uri NUMBER
);
CREATE TABLE omi.roleuris (
  role NUMBER,
  uri NUMBER
);
CREATE TABLE transcriber.roleuris (
  role NUMBER,
  uri NUMBER
);
CREATE TABLE timezones (
  timezone VARCHAR2(4000),
  offset NUMBER,
  seq NUMBER,
  enabled VARCHAR2(4000)
);
CREATE TABLE omi.timezones (
  timezone VARCHAR2(4000),
  offset NUMBER,
  seq NUMBER,
  enabled VARCHAR2(4000)
);
CREATE TABLE transcriber.timezones (
  timezone VARCHAR2(4000),
  offset NUMBER,
  seq NUMBER,
  enabled VARCHAR2(4000)
);
CREATE TABLE uricategories (
  category NUMBER,
  name VARCHAR2(4000),
  sequence NUMBER
);
CREATE TABLE omi.uricategories (
  category NUMBER,
  name VARCHAR2(4000),
  sequence NUMBER
);
CREATE TABLE transcriber.uricategories (
  category NUMBER,
  name VARCHAR2(4000),
  sequence NUMBER
);
CREATE TABLE uris (
  authreq VARCHAR2(4000),
  category NUMBER,
  isnav VARCHAR2(4000),
  label VARCHAR2(4000),
  navlabel VARCHAR2(4000),
  path VARCHAR2(4000),
  sequence NUMBER,
  uri VARCHAR2(4000)
);
CREATE TABLE omi.uris (
  authreq VARCHAR2(4000),
  category NUMBER,
  isnav VARCHAR2(4000),
  label VARCHAR2(4000),
  navlabel VARCHAR2(4000),
  path VARCHAR2(4000),
  sequence NUMBER,
  uri VARCHAR2(4000)
);
CREATE TABLE transcriber.uris (
  authreq VARCHAR2(4000),
  category NUMBER,
  isnav VARCHAR2(4000),
  label VARCHAR2(4000),
  navlabel VARCHAR2(4000),
  path VARCHAR2(4000),
  sequence NUMBER,
  uri VARCHAR2(4000)
);
CREATE TABLE userpasswords (
  password VARCHAR2(4000),
  userpk NUMBER,
  date_expired DATE
);
CREATE TABLE omi.userpasswords (
  password VARCHAR2(4000),
  userpk NUMBER,
  date_expired DATE
);
CREATE TABLE transcriber.userpasswords (
  password VARCHAR2(4000),
  userpk NUMBER,
  date_expired DATE
);
CREATE TABLE userroles (
  userrole NUMBER,
  userpk NUMBER,
  role NUMBER
);
CREATE TABLE omi.userroles (
  userrole NUMBER,
  userpk NUMBER,
  role NUMBER
);
CREATE TABLE transcriber.userroles (
  userrole NUMBER,
  userpk NUMBER,
  role NUMBER
);
CREATE TABLE users (
  address VARCHAR2(4000),
  city VARCHAR2(4000),
  country VARCHAR2(4000),
  disabled VARCHAR2(1) DEFAULT 'n' NOT NULL,
  email VARCHAR2(4000),
  fax VARCHAR2(4000),
  firstname VARCHAR2(4000),
  lastname VARCHAR2(4000),
  password VARCHAR2(4000),
  password_lastset DATE,
  state VARCHAR2(4000),
  telephone VARCHAR2(4000),
  termsaccepted VARCHAR2(4000),
  username VARCHAR2(4000),
  userpk NUMBER,
  zip VARCHAR2(4000),
  grader NUMBER
);
CREATE TABLE omi.users (
  address VARCHAR2(4000),
  city VARCHAR2(4000),
  country VARCHAR2(4000),
  disabled VARCHAR2(1) DEFAULT 'n' NOT NULL,
  email VARCHAR2(4000),
  fax VARCHAR2(4000),
  firstname VARCHAR2(4000),
  lastname VARCHAR2(4000),
  password VARCHAR2(4000),
  password_lastset DATE,
  state VARCHAR2(4000),
  telephone VARCHAR2(4000),
  termsaccepted VARCHAR2(4000),
  username VARCHAR2(4000),
  userpk NUMBER,
  zip VARCHAR2(4000),
  grader NUMBER
);
CREATE TABLE transcriber.users (
  address VARCHAR2(4000),
  city VARCHAR2(4000),
  country VARCHAR2(4000),
  disabled VARCHAR2(1) DEFAULT 'n' NOT NULL,
  email VARCHAR2(4000),
  fax VARCHAR2(4000),
  firstname VARCHAR2(4000),
  lastname VARCHAR2(4000),
  password VARCHAR2(4000),
  password_lastset DATE,
  state VARCHAR2(4000),
  telephone VARCHAR2(4000),
  termsaccepted VARCHAR2(4000),
  username VARCHAR2(4000),
  userpk NUMBER,
  zip VARCHAR2(4000),
  grader NUMBER
);
CREATE TABLE portal.portals (
  billing NUMBER,
  enabled VARCHAR2(4000),
  id VARCHAR2(4000),
  logo VARCHAR2(4000),
  name_it NUMBER,
  portal NUMBER,
  supportemail VARCHAR2(4000)
);
CREATE TABLE portal.portaluserattrs (
  attr NUMBER,
  id VARCHAR2(4000),
  name_it NUMBER,
  portal NUMBER,
  required VARCHAR2(4000),
  seq NUMBER,
  type VARCHAR2(4000)
);
CREATE TABLE portal.subscriptions (
  batch NUMBER,
  callinglocation NUMBER,
  descr_it NUMBER,
  id VARCHAR2(4000),
  max_tins NUMBER,
  name_it NUMBER,
  portal NUMBER,
  subscription NUMBER,
  tins_per_user NUMBER,
  user_autoextend NUMBER,
  valid_end DATE,
  valid_start DATE
);
CREATE TABLE portal.subusers (
  subscription NUMBER,
  subuser NUMBER,
  userpk NUMBER,
  valid_end DATE,
  valid_start DATE
);
CREATE TABLE portal.subusertins (
  subuser NUMBER,
  tin NUMBER
);
CREATE TABLE portal.userattrs (
  attr NUMBER,
  userpk NUMBER,
  value VARCHAR2(4000)
);
CREATE TABLE portal.users (
  email VARCHAR2(4000),
  enabled VARCHAR2(4000),
  firstname VARCHAR2(4000),
  lastname VARCHAR2(4000),
  locale VARCHAR2(4000),
  password VARCHAR2(4000),
  portal NUMBER,
  timezone VARCHAR2(4000),
  userpk NUMBER,
  verifiedtime DATE
);
CREATE TABLE services.accounts (
  account NUMBER,
  billing NUMBER
);
CREATE TABLE services.accounturis (
  account NUMBER,
  uri NUMBER
);
CREATE TABLE services.uris (
  path VARCHAR2(4000),
  uri NUMBER
);

CREATE VIEW calib.repositories_v AS
  SELECT r.repository, r.count, r.type, b.batch, b.batchkey, b.billing, b.l1, b.notes, b.printed, b.reading,
         b.telnumset, b.testpaper, b.valid_end, b.valid_start, b.variant, t.locname
  FROM calib.repositories r JOIN calib.batches b ON b.batch = r.batch
       LEFT JOIN master.telnumsets t ON t.telnumset = b.telnumset;

CREATE VIEW calib.mgcalls_v AS
  SELECT c.mgcall, c.mgrun, c.call, c.insertions, c.starttime, c.endtime, h.mghost, h.hostname
  FROM calib.mgcalls c JOIN calib.mgruns m ON m.mgrun = c.mgrun JOIN master.mghosts h ON h.mghost = m.mghost;

CREATE SEQUENCE calib.seq_answerchoice;
CREATE SEQUENCE calib.seq_batch;
CREATE SEQUENCE calib.seq_batchparam;
CREATE SEQUENCE calib.seq_cue;
CREATE SEQUENCE calib.seq_cuelang;
CREATE SEQUENCE calib.seq_cuelist;
CREATE SEQUENCE calib.seq_cuelistitem;
CREATE SEQUENCE calib.seq_cuetype;
CREATE SEQUENCE calib.seq_distproduct;
CREATE SEQUENCE calib.seq_fsm;
CREATE SEQUENCE calib.seq_graderset;
CREATE SEQUENCE calib.seq_gradeset;
CREATE SEQUENCE calib.seq_image;
CREATE SEQUENCE calib.seq_instruction;
CREATE SEQUENCE calib.seq_item;
CREATE SEQUENCE calib.seq_itemset;
CREATE SEQUENCE calib.seq_order;
CREATE SEQUENCE calib.seq_product;
CREATE SEQUENCE calib.seq_qpool;
CREATE SEQUENCE calib.seq_reading;
CREATE SEQUENCE calib.seq_recording;
CREATE SEQUENCE calib.seq_repository;
CREATE SEQUENCE calib.seq_userbatch;
CREATE SEQUENCE calib.seq_userset;
CREATE SEQUENCE calib.seq_variant;
CREATE SEQUENCE calib.seq_variantblock;
CREATE SEQUENCE calib.seq_variantset;
CREATE SEQUENCE calib.seq_vbitemlimit;
CREATE SEQUENCE cdt.seq_client;
CREATE SEQUENCE delivery.seq_binary;
CREATE SEQUENCE delivery.seq_binversion;
CREATE SEQUENCE delivery.seq_dialout;
CREATE SEQUENCE delivery.seq_installer;
CREATE SEQUENCE delivery.seq_release;
CREATE SEQUENCE ecommerce.seq_coupon;
CREATE SEQUENCE ecommerce.seq_order;
CREATE SEQUENCE ecommerce.seq_orderline;
CREATE SEQUENCE master.seq_billing;
CREATE SEQUENCE master.seq_callattribute;
CREATE SEQUENCE master.seq_idd;
CREATE SEQUENCE master.seq_person;
CREATE SEQUENCE master.seq_personinfo;
CREATE SEQUENCE master.seq_telserver;
CREATE SEQUENCE master.seq_userrole;
CREATE SEQUENCE seq_login;
CREATE SEQUENCE omi.seq_login;
CREATE SEQUENCE transcriber.seq_login;
CREATE SEQUENCE seq_user;
CREATE SEQUENCE omi.seq_user;
CREATE SEQUENCE transcriber.seq_user;
CREATE SEQUENCE seq_userrole;
CREATE SEQUENCE omi.seq_userrole;
CREATE SEQUENCE transcriber.seq_userrole;
CREATE SEQUENCE portal.seq_subuser;
CREATE SEQUENCE portal.seq_user;
