/*
 * Stand-in for the native generator library "sudoku" (libsudoku.so) behind Engine.genOne.
 * It reads params as Sudoku.decodeParams() writes them: "<c>x<r>" for boxes of r rows and c
 * columns, or "<n>j" for a jigsaw of size n; then "x" (the two diagonals are houses too), "k"
 * (killer cages), a symmetry code, which is read past (the givens follow no symmetry), and the
 * difficulty "db", "di", "da", "de" or "du". From the decimal seed it makes a random solution,
 * removes givens in random order while the puzzle stays within the asked grade (for "de" and
 * "du": while its solution stays single), grades the result with its own solver and tries again
 * until the grade is the one asked for:
 *   db: singles (naked and hidden) suffice;
 *   di: singles do not, with intersections (pointing and claiming) they do;
 *   da: those do not, with naked and hidden pairs and triples they do;
 *   de, du: not solvable with all of the above.
 * The solver works on the houses of the board (rows, columns, boxes or jigsaw regions, and the
 * diagonals with "x"); with "k" the candidates of a cell also follow its cage: distinct digits
 * and a reachable sum. Where the asked grade is not reached within about three seconds (small
 * boards have few hard puzzles, big ones are slow), it returns the closest grade it reached.
 * It returns [givens | box of each cell | solution | cage sums | cage of each cell] as
 * Sudoku.init reads it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXN 16
#define MAXA (MAXN * MAXN)
#define MAXH (3 * MAXN + 2)
#define MAXP (6 * MAXN)
typedef struct {
    int n, area, x, killer, nh, ncage;
    unsigned full;
    int box[MAXA], cage[MAXA], cageSum[MAXA], cageSize[MAXA], cageCell[MAXA][MAXN];
    int house[MAXH][MAXN];                  /* rows, columns, regions, diagonals */
    int cellHouse[MAXA][5], ncellHouse[MAXA];
    int peer[MAXA][MAXP], npeer[MAXA];      /* cells that share a house or a cage */
    unsigned long long rng;
} Board;

/* Backtracking state: digits placed in each house and cage. */
typedef struct {
    int grid[MAXA];
    unsigned used[MAXH], cageUsed[MAXA];
    int cageRem[MAXA], cageLeft[MAXA];
    long budget;
} Search;

/* Solving state of the grader: candidates as bit masks (bit d-1 for digit d). */
typedef struct {
    int val[MAXA], open;
    unsigned cand[MAXA];
    char dirty[MAXA];                       /* cages whose cells changed */
} Logic;

static unsigned next(Board *b) {
    b->rng ^= b->rng << 13; b->rng ^= b->rng >> 7; b->rng ^= b->rng << 17;
    return (unsigned) (b->rng >> 11);
}

static int popc(unsigned m) { return __builtin_popcount(m); }

static double now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static void shuffle(Board *b, int *a, int len) {
    for (int i = len - 1; i > 0; i--) { int j = next(b) % (i + 1), t = a[i]; a[i] = a[j]; a[j] = t; }
}

static int inHouse(Board *b, int i, int h) {
    for (int q = 0; q < b->ncellHouse[i]; q++) if (b->cellHouse[i][q] == h) return 1;
    return 0;
}

/* Houses from the regions in box, and the peers of each cell, cage mates included. */
static void setup(Board *b) {
    int n = b->n, count[MAXN] = {0};
    b->nh = 3 * n + (b->x ? 2 : 0);
    for (int i = 0; i < b->area; i++) {
        int r = i / n, c = i % n;
        b->house[r][c] = i;
        b->house[n + c][r] = i;
        b->house[2 * n + b->box[i]][count[b->box[i]]++] = i;
        b->cellHouse[i][0] = r; b->cellHouse[i][1] = n + c; b->cellHouse[i][2] = 2 * n + b->box[i];
        b->ncellHouse[i] = 3;
        if (b->x && r == c) { b->house[3 * n][r] = i; b->cellHouse[i][b->ncellHouse[i]++] = 3 * n; }
        if (b->x && r + c == n - 1) { b->house[3 * n + 1][r] = i; b->cellHouse[i][b->ncellHouse[i]++] = 3 * n + 1; }
    }
    for (int i = 0; i < b->area; i++) {
        char seen[MAXA] = {0};
        b->npeer[i] = 0;
        seen[i] = 1;
        for (int q = 0; q < b->ncellHouse[i]; q++)
            for (int k = 0; k < n; k++) {
                int j = b->house[b->cellHouse[i][q]][k];
                if (!seen[j]) { seen[j] = 1; b->peer[i][b->npeer[i]++] = j; }
            }
        if (b->killer)
            for (int k = 0; k < b->cageSize[b->cage[i]]; k++) {
                int j = b->cageCell[b->cage[i]][k];
                if (!seen[j]) { seen[j] = 1; b->peer[i][b->npeer[i]++] = j; }
            }
    }
}

/* ---- backtracking: fills a solution and counts solutions ---- */

/* Whether count distinct digits of avail can sum to sum, by the smallest and largest choice. */
static int reachable(unsigned avail, int count, int sum) {
    int lo = 0, hi = 0, k = 0;
    if (count == 0) return sum == 0;
    for (unsigned t = avail; t && k < count; t &= t - 1, k++) lo += __builtin_ctz(t) + 1;
    if (k < count) return 0;
    k = 0;
    for (int d = 32 - __builtin_clz(avail); d >= 1 && k < count; d--) if (avail >> (d - 1) & 1) { hi += d; k++; }
    return sum >= lo && sum <= hi;
}

/* Places digit d in cell i (sign 1) or takes it out again (sign -1). */
static void toggle(Board *b, Search *s, int i, int d, int sign) {
    unsigned bit = 1u << (d - 1);
    s->grid[i] = sign > 0 ? d : 0;
    for (int q = 0; q < b->ncellHouse[i]; q++) s->used[b->cellHouse[i][q]] ^= bit;
    if (b->killer) {
        int c = b->cage[i];
        s->cageUsed[c] ^= bit; s->cageRem[c] -= sign * d; s->cageLeft[c] -= sign;
    }
}

static void startSearch(Board *b, Search *s, const int *puzzle, long budget) {
    memset(s, 0, sizeof(Search));
    s->budget = budget;
    for (int c = 0; c < b->ncage; c++) { s->cageRem[c] = b->cageSum[c]; s->cageLeft[c] = b->cageSize[c]; }
    if (puzzle) for (int i = 0; i < b->area; i++) if (puzzle[i]) toggle(b, s, i, puzzle[i], 1);
}

static unsigned allowed(Board *b, Search *s, int i) {
    unsigned used = 0;
    for (int q = 0; q < b->ncellHouse[i]; q++) used |= s->used[b->cellHouse[i][q]];
    unsigned m = b->full & ~used;
    if (b->killer) {
        int c = b->cage[i];
        m &= ~s->cageUsed[c];
        for (unsigned t = m; t; t &= t - 1) {
            unsigned bit = t & -t;
            if (!reachable(b->full & ~s->cageUsed[c] & ~bit, s->cageLeft[c] - 1, s->cageRem[c] - __builtin_ctz(bit) - 1))
                m &= ~bit;
        }
    }
    return m;
}

/* Counts solutions up to limit; fills the first one into out when given; random digit order. */
static int solve(Board *b, Search *s, int limit, int *out, int randomize) {
    if (--s->budget < 0) return limit; /* out of budget: treated as not unique */
    int best = -1, bestCnt = 99;
    unsigned bestMask = 0;
    for (int i = 0; i < b->area; i++) {
        if (s->grid[i]) continue;
        unsigned m = allowed(b, s, i);
        int c = popc(m);
        if (c < bestCnt) { best = i; bestCnt = c; bestMask = m; if (c <= 1) break; }
    }
    if (best < 0) {
        if (out) memcpy(out, s->grid, sizeof(int) * b->area);
        return 1;
    }
    int digits[MAXN], nd = 0, total = 0;
    for (int d = 1; d <= b->n; d++) if (bestMask >> (d - 1) & 1) digits[nd++] = d;
    if (randomize) shuffle(b, digits, nd);
    for (int i = 0; i < nd && total < limit; i++) {
        toggle(b, s, best, digits[i], 1);
        total += solve(b, s, limit - total, total == 0 ? out : NULL, randomize);
        toggle(b, s, best, digits[i], -1);
    }
    return total;
}

/* ---- the grader ---- */

static int elim(Board *b, Logic *g, int i, unsigned m) {
    if (!(g->cand[i] & m)) return 0;
    g->cand[i] &= ~m;
    if (b->killer) g->dirty[b->cage[i]] = 1;
    return 1;
}

static void place(Board *b, Logic *g, int i, int d) {
    g->val[i] = d; g->cand[i] = 0; g->open--;
    if (b->killer) g->dirty[b->cage[i]] = 1;
    for (int k = 0; k < b->npeer[i]; k++) elim(b, g, b->peer[i][k], 1u << (d - 1));
}

static int singles(Board *b, Logic *g) {
    int progress = 0;
    for (int i = 0; i < b->area; i++)
        if (!g->val[i] && popc(g->cand[i]) == 1) { place(b, g, i, __builtin_ctz(g->cand[i]) + 1); progress = 1; }
    for (int h = 0; h < b->nh; h++) {
        unsigned once = 0, twice = 0, placed = 0;
        for (int k = 0; k < b->n; k++) {
            int i = b->house[h][k];
            if (g->val[i]) placed |= 1u << (g->val[i] - 1);
            twice |= once & g->cand[i]; once |= g->cand[i];
        }
        for (unsigned hidden = once & ~twice & ~placed; hidden; hidden &= hidden - 1)
            for (int k = 0; k < b->n; k++) {
                int i = b->house[h][k];
                if (g->cand[i] & hidden & -hidden) { place(b, g, i, __builtin_ctz(hidden) + 1); progress = 1; break; }
            }
    }
    return progress;
}

/* Marks in seen the digits each open cell of a cage takes in some completion of its sum. */
static int cageFill(Logic *g, const int *cells, int no, int k, unsigned usedDigits, int rem, unsigned *seen, unsigned *pick) {
    if (k == no) {
        if (rem) return 0;
        for (int j = 0; j < no; j++) seen[j] |= pick[j];
        return 1;
    }
    int any = 0;
    for (unsigned t = g->cand[cells[k]] & ~usedDigits; t; t &= t - 1) {
        unsigned bit = t & -t;
        if (__builtin_ctz(bit) + 1 > rem) break;
        pick[k] = bit;
        any |= cageFill(g, cells, no, k + 1, usedDigits | bit, rem - __builtin_ctz(bit) - 1, seen, pick);
    }
    return any;
}

/* Killer: drops the candidates that no completion of their cage's sum uses. */
static int cageSums(Board *b, Logic *g) {
    int progress = 0;
    for (int c = 0; c < b->ncage; c++) {
        if (!g->dirty[c]) continue;
        g->dirty[c] = 0;
        int cells[MAXN], no = 0, rem = b->cageSum[c];
        unsigned placed = 0, seen[MAXN] = {0}, pick[MAXN];
        for (int k = 0; k < b->cageSize[c]; k++) {
            int i = b->cageCell[c][k];
            if (g->val[i]) { rem -= g->val[i]; placed |= 1u << (g->val[i] - 1); } else cells[no++] = i;
        }
        cageFill(g, cells, no, 0, placed, rem, seen, pick);
        for (int j = 0; j < no; j++) progress |= elim(b, g, cells[j], ~seen[j]);
    }
    return progress;
}

/* A digit of a house confined to another house is no candidate in the rest of that one. */
static int intersections(Board *b, Logic *g) {
    int progress = 0;
    for (int h = 0; h < b->nh; h++)
        for (unsigned bit = 1; bit & b->full; bit <<= 1) {
            int cells[MAXN], no = 0;
            for (int k = 0; k < b->n; k++) if (g->cand[b->house[h][k]] & bit) cells[no++] = b->house[h][k];
            if (no < 2) continue;
            for (int q = 0; q < b->ncellHouse[cells[0]]; q++) {
                int o = b->cellHouse[cells[0]][q], all = o != h;
                for (int j = 1; j < no && all; j++) all = inHouse(b, cells[j], o);
                if (!all) continue;
                for (int k = 0; k < b->n; k++)
                    if (!inHouse(b, b->house[o][k], h)) progress |= elim(b, g, b->house[o][k], bit);
            }
        }
    return progress;
}

/* Each set of size items whose masks join to exactly size bits: its items and that join. */
static int sets(const unsigned *m, int no, int size, int start, int depth, unsigned join, unsigned items, unsigned out[][2], int nout) {
    if (depth == size) {
        if (popc(join) == size) { out[nout][0] = items; out[nout][1] = join; nout++; }
        return nout;
    }
    for (int j = start; j < no; j++)
        if (popc(join | m[j]) <= size)
            nout = sets(m, no, size, j + 1, depth + 1, join | m[j], items | 1u << j, out, nout);
    return nout;
}

/* Naked and hidden pairs and triples. */
static int subsets(Board *b, Logic *g) {
    static unsigned found[600][2];
    int progress = 0;
    for (int size = 2; size <= 3; size++)
        for (int h = 0; h < b->nh; h++) {
            const int *hc = b->house[h];
            unsigned m[MAXN], pos[MAXN], placed = 0;
            int item[MAXN], no = 0;
            /* naked: cells with 2..size candidates; their digits leave the other cells */
            for (int k = 0; k < b->n; k++) {
                int p = popc(g->cand[hc[k]]);
                if (g->val[hc[k]]) placed |= 1u << (g->val[hc[k]] - 1);
                else if (p >= 2 && p <= size) { item[no] = k; m[no++] = g->cand[hc[k]]; }
            }
            int nf = sets(m, no, size, 0, 0, 0, 0, found, 0);
            for (int f = 0; f < nf; f++) {
                unsigned inSet = 0;
                for (int j = 0; j < no; j++) if (found[f][0] >> j & 1) inSet |= 1u << item[j];
                for (int k = 0; k < b->n; k++) if (!(inSet >> k & 1)) progress |= elim(b, g, hc[k], found[f][1]);
            }
            /* hidden: digits with 2..size places; those cells keep only these digits */
            no = 0;
            for (int d = 1; d <= b->n; d++) {
                if (placed >> (d - 1) & 1) continue;
                pos[d - 1] = 0;
                for (int k = 0; k < b->n; k++) if (g->cand[hc[k]] >> (d - 1) & 1) pos[d - 1] |= 1u << k;
                if (popc(pos[d - 1]) >= 2 && popc(pos[d - 1]) <= size) { item[no] = d; m[no++] = pos[d - 1]; }
            }
            nf = sets(m, no, size, 0, 0, 0, 0, found, 0);
            for (int f = 0; f < nf; f++) {
                unsigned digits = 0;
                for (int j = 0; j < no; j++) if (found[f][0] >> j & 1) digits |= 1u << (item[j] - 1);
                for (int k = 0; k < b->n; k++) if (found[f][1] >> k & 1) progress |= elim(b, g, hc[k], ~digits);
            }
        }
    return progress;
}

/* 0 when singles solve the puzzle, 1 with intersections, 2 with subsets; 3 when the techniques
 * up to maxLevel get stuck. */
static int grade(Board *b, const int *puzzle, int maxLevel) {
    static Logic g;
    int level = 0;
    g.open = b->area;
    for (int i = 0; i < b->area; i++) { g.val[i] = 0; g.cand[i] = b->full; g.dirty[i] = 1; }
    for (int i = 0; i < b->area; i++) if (puzzle[i]) place(b, &g, i, puzzle[i]);
    while (g.open > 0) {
        if (singles(b, &g) || (b->killer && cageSums(b, &g))) continue;
        if (maxLevel >= 1 && intersections(b, &g)) { if (level < 1) level = 1; continue; }
        if (maxLevel >= 2 && subsets(b, &g)) { level = 2; continue; }
        return 3;
    }
    return level;
}

/* ---- regions and cages ---- */

static int connected(Board *b, int *region, int id) {
    int seen[MAXA] = {0}, stack[MAXA], sp = 0, size = 0, n = b->n, start = -1;
    for (int i = 0; i < b->area; i++) if (region[i] == id) { start = i; size++; }
    if (start < 0) return 1;
    stack[sp++] = start; seen[start] = 1;
    int reached = 0;
    while (sp) {
        int i = stack[--sp], nb[4] = {i - n, i + n, i % n ? i - 1 : -1, i % n < n - 1 ? i + 1 : -1};
        reached++;
        for (int k = 0; k < 4; k++) {
            int j = nb[k];
            if (j >= 0 && j < b->area && !seen[j] && region[j] == id) { seen[j] = 1; stack[sp++] = j; }
        }
    }
    return reached == size;
}

/* Irregular regions of size n: rows, reshaped by swaps of neighbouring cells that keep them connected. */
static void jigsaw(Board *b) {
    int n = b->n;
    for (int i = 0; i < b->area; i++) b->box[i] = i / n;
    for (int t = 0; t < b->area * 40; t++) {
        int a = next(b) % b->area, dirs[4] = {-n, n, -1, 1}, d = dirs[next(b) % 4], c = a + d;
        if (c < 0 || c >= b->area || ((d == 1 || d == -1) && c / n != a / n) || b->box[c] == b->box[a]) continue;
        int ra = b->box[a], rc = b->box[c];
        /* find a cell of rc's region... swap a into rc and some cell of rc bordering ra into ra */
        int cand[MAXA], nc = 0;
        for (int i = 0; i < b->area; i++) {
            if (b->box[i] != rc || i == c) continue;
            int nb[4] = {i - n, i + n, i % n ? i - 1 : -1, i % n < n - 1 ? i + 1 : -1};
            for (int k = 0; k < 4; k++) if (nb[k] >= 0 && nb[k] < b->area && b->box[nb[k]] == ra && nb[k] != a) { cand[nc++] = i; break; }
        }
        if (!nc) continue;
        int e = cand[next(b) % nc];
        b->box[a] = rc; b->box[e] = ra;
        if (!connected(b, b->box, ra) || !connected(b, b->box, rc)) { b->box[a] = ra; b->box[e] = rc; }
    }
}

/* Connected cages of 1..n cells with distinct digits of the solution. */
static void cages(Board *b, int *sol) {
    int n = b->n, order[MAXA], id = 0;
    for (int i = 0; i < b->area; i++) { b->cage[i] = -1; order[i] = i; }
    shuffle(b, order, b->area);
    for (int o = 0; o < b->area; o++) {
        int s = order[o];
        if (b->cage[s] >= 0) continue;
        int want = 2 + next(b) % 3, *members = b->cageCell[id], nm = 0;
        if (want > n) want = n;
        unsigned used = 1u << (sol[s] - 1);
        b->cage[s] = id; members[nm++] = s;
        while (nm < want) {
            int opts[64], no = 0;
            for (int m = 0; m < nm; m++) {
                int i = members[m], nb[4] = {i - n, i + n, i % n ? i - 1 : -1, i % n < n - 1 ? i + 1 : -1};
                for (int k = 0; k < 4; k++) {
                    int j = nb[k];
                    if (j >= 0 && j < b->area && b->cage[j] < 0 && !(used >> (sol[j] - 1) & 1)) opts[no++] = j;
                }
            }
            if (!no) break;
            int j = opts[next(b) % no];
            b->cage[j] = id; members[nm++] = j; used |= 1u << (sol[j] - 1);
        }
        b->cageSum[id] = 0;
        for (int m = 0; m < nm; m++) b->cageSum[id] += sol[members[m]];
        b->cageSize[id] = nm;
        id++;
    }
    b->ncage = id;
}

/* Removes givens in random order while the puzzle stays within grade want (a single solution for 3). */
static void dig(Board *b, const int *sol, int *puzzle, int want, double deadline) {
    static Search s;
    int order[MAXA];
    memcpy(puzzle, sol, sizeof(int) * b->area);
    for (int i = 0; i < b->area; i++) order[i] = i;
    shuffle(b, order, b->area);
    for (int o = 0; o < b->area && now() < deadline; o++) {
        int i = order[o], v = puzzle[i];
        puzzle[i] = 0;
        if (grade(b, puzzle, want < 3 ? want : 2) < 3) continue;
        if (want == 3) {
            startSearch(b, &s, puzzle, 20000);
            if (solve(b, &s, 2, NULL, 0) == 1) continue;
        }
        puzzle[i] = v;
    }
}

JNIEXPORT jintArray JNICALL Java_com_fendebex_sudoku_core_Engine_genOne(JNIEnv *env, jobject self, jstring jparams, jstring jseed) {
    const char *p = (*env)->GetStringUTFChars(env, jparams, NULL);
    const char *s = (*env)->GetStringUTFChars(env, jseed, NULL);
    static Board board;
    static Search search;
    Board *b = &board;
    memset(b, 0, sizeof(Board));
    char *rest;
    int c = (int) strtol(p, &rest, 10), r = 1, isJigsaw = 0;
    if (*rest == 'j') { isJigsaw = 1; rest++; } else { rest++; r = (int) strtol(rest, &rest, 10); }
    b->n = c * r; b->area = b->n * b->n; b->full = (1u << b->n) - 1;
    for (; *rest; rest++) {
        if (*rest == 'x') b->x = 1;
        else if (*rest == 'k') b->killer = 1;
    }
    /* grade asked for, easiest to hardest */
    size_t len0 = strlen(p);
    char level = len0 >= 2 && p[len0 - 2] == 'd' ? p[len0 - 1] : 'b';
    int want = level == 'b' ? 0 : level == 'i' ? 1 : level == 'a' ? 2 : 3;
    b->rng = strtoull(s, NULL, 10) * 2654435761ULL + 88172645463325252ULL;
    if (!b->rng) b->rng = 1;
    (*env)->ReleaseStringUTFChars(env, jseed, s);
    (*env)->ReleaseStringUTFChars(env, jparams, p);

    static int sol[MAXA], puzzle[MAXA];
    double deadline = now() + 3;
    int len = b->area * (b->killer ? 5 : 3), best = -1;
    jint *out = calloc(len, sizeof(jint));
    do {
        for (;;) {
            if (isJigsaw) jigsaw(b);
            else for (int i = 0; i < b->area; i++) b->box[i] = (i / b->n / r) * r + (i % b->n) / c;
            int killer = b->killer;
            b->killer = 0;
            setup(b);
            startSearch(b, &search, NULL, 200000);
            int ok = solve(b, &search, 1, sol, 1) == 1 && search.budget > 0;
            b->killer = killer;
            if (ok) break;
        }
        if (b->killer) cages(b, sol);
        setup(b);
        dig(b, sol, puzzle, want, deadline);
        int g = grade(b, puzzle, 2);
        if (best >= 0 && abs(g - want) >= abs(best - want)) continue;
        best = g;
        for (int i = 0; i < b->area; i++) {
            out[i] = puzzle[i];
            out[b->area + i] = b->box[i];
            out[2 * b->area + i] = sol[i];
        }
        if (b->killer) {
            int lowest[MAXA];
            for (int k = 0; k < b->area; k++) lowest[k] = -1;
            for (int i = 0; i < b->area; i++) if (lowest[b->cage[i]] < 0) lowest[b->cage[i]] = i;
            for (int i = 0; i < b->area; i++) {
                out[3 * b->area + i] = lowest[b->cage[i]] == i ? b->cageSum[b->cage[i]] : 0;
                out[4 * b->area + i] = b->cage[i];
            }
        }
    } while (best != want && now() < deadline);

    jintArray result = (*env)->NewIntArray(env, len);
    (*env)->SetIntArrayRegion(env, result, 0, len, out);
    free(out);
    return result;
}
