/*
 * Stand-in for the native generator library "sudoku" (libsudoku.so) behind Engine.genOne.
 * It generates a puzzle for params as Sudoku.decodeParams() writes them ("<c>x<r>" boxes of r rows
 * and c columns, or "<n>j" for a jigsaw of size n; then "x" for X-sudoku, "k" for killer, the
 * symmetry and the difficulty "db".."du") from a decimal seed, and returns
 * [givens | box of each cell | solution | cage sums | cage of each cell] as Sudoku.init reads it.
 * Uniqueness is checked with its own solver; harder difficulties keep fewer givens.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAXA 256
typedef struct {
    int n, area, x, killer;
    int box[MAXA], cage[MAXA], cageSum[MAXA], cageSize[MAXA];
    int grid[MAXA];
    unsigned long long rng;
    long budget;
} Board;

static unsigned next(Board *b) {
    b->rng ^= b->rng << 13; b->rng ^= b->rng >> 7; b->rng ^= b->rng << 17;
    return (unsigned) (b->rng >> 11);
}

static int popc(unsigned m) { return __builtin_popcount(m); }

/* Digits still allowed in cell i (bit d-1 for digit d). */
static unsigned allowed(Board *b, int i) {
    int n = b->n, r = i / n, c = i % n;
    unsigned used = 0;
    for (int j = 0; j < b->area; j++) {
        if (j == i || !b->grid[j]) continue;
        int rj = j / n, cj = j % n;
        if (rj == r || cj == c || b->box[j] == b->box[i]
            || (b->x && ((r == c && rj == cj) || (r + c == n - 1 && rj + cj == n - 1)))
            || (b->killer && b->cage[j] == b->cage[i]))
            used |= 1u << (b->grid[j] - 1);
    }
    unsigned m = ((1u << n) - 1) & ~used;
    if (b->killer) {
        /* the cage sum must stay reachable with distinct unused digits */
        int k = b->cage[i], rem = b->cageSum[k], left = -1;
        unsigned cageUsed = 0;
        for (int j = 0; j < b->area; j++)
            if (b->cage[j] == k) {
                if (b->grid[j] && j != i) { rem -= b->grid[j]; cageUsed |= 1u << (b->grid[j] - 1); } else left++;
            }
        for (int d = 1; d <= n; d++) {
            if (!(m >> (d - 1) & 1)) continue;
            int r2 = rem - d, lo = 0, hi = 0, cnt = 0;
            for (int e = 1; e <= n && cnt < left; e++) if (e != d && !(cageUsed >> (e - 1) & 1)) { lo += e; cnt++; }
            cnt = 0;
            for (int e = n; e >= 1 && cnt < left; e--) if (e != d && !(cageUsed >> (e - 1) & 1)) { hi += e; cnt++; }
            if (r2 < lo || r2 > hi) m &= ~(1u << (d - 1));
        }
    }
    return m;
}

/* Counts solutions up to limit; fills the first one into out when given; random digit order. */
static int solve(Board *b, int limit, int *out, int randomize) {
    if (--b->budget < 0) return limit; /* out of budget: treated as not unique */
    int best = -1, bestCnt = 99;
    unsigned bestMask = 0;
    for (int i = 0; i < b->area; i++) {
        if (b->grid[i]) continue;
        unsigned m = allowed(b, i);
        int c = popc(m);
        if (c == 0) return 0;
        if (c < bestCnt) { best = i; bestCnt = c; bestMask = m; if (c == 1) break; }
    }
    if (best < 0) {
        if (out) memcpy(out, b->grid, sizeof(int) * b->area);
        return 1;
    }
    int digits[32], nd = 0, total = 0;
    for (int d = 1; d <= b->n; d++) if (bestMask >> (d - 1) & 1) digits[nd++] = d;
    if (randomize)
        for (int i = nd - 1; i > 0; i--) { int j = next(b) % (i + 1), t = digits[i]; digits[i] = digits[j]; digits[j] = t; }
    for (int i = 0; i < nd && total < limit; i++) {
        b->grid[best] = digits[i];
        total += solve(b, limit - total, total == 0 ? out : NULL, randomize);
        b->grid[best] = 0;
    }
    return total;
}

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
    for (int i = b->area - 1; i > 0; i--) { int j = next(b) % (i + 1), t = order[i]; order[i] = order[j]; order[j] = t; }
    for (int o = 0; o < b->area; o++) {
        int s = order[o];
        if (b->cage[s] >= 0) continue;
        int want = 2 + next(b) % 3, members[16], nm = 0;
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
}

JNIEXPORT jintArray JNICALL Java_com_fendebex_sudoku_core_Engine_genOne(JNIEnv *env, jobject self, jstring jparams, jstring jseed) {
    const char *p = (*env)->GetStringUTFChars(env, jparams, NULL);
    const char *s = (*env)->GetStringUTFChars(env, jseed, NULL);
    static Board board;
    Board *b = &board;
    memset(b, 0, sizeof(Board));
    char *rest;
    int c = (int) strtol(p, &rest, 10), r = 1, isJigsaw = 0;
    if (*rest == 'j') { isJigsaw = 1; rest++; } else { rest++; r = (int) strtol(rest, &rest, 10); }
    b->n = c * r; b->area = b->n * b->n;
    for (; *rest; rest++) {
        if (*rest == 'x') b->x = 1;
        else if (*rest == 'k') b->killer = 1;
    }
    /* share of the board kept as givens at least, easiest to hardest */
    size_t len0 = strlen(p);
    char level = len0 >= 2 && p[len0 - 2] == 'd' ? p[len0 - 1] : 'b';
    int keepPct = level == 'b' ? 45 : level == 'i' ? 38 : level == 'a' ? 32 : 0;
    if (b->killer && keepPct < 20) keepPct = 20;
    b->rng = strtoull(s, NULL, 10) * 2654435761ULL + 88172645463325252ULL;
    if (!b->rng) b->rng = 1;
    (*env)->ReleaseStringUTFChars(env, jseed, s);

    static int sol[MAXA];
    for (int attempt = 0;; attempt++) {
        if (isJigsaw) jigsaw(b);
        else for (int i = 0; i < b->area; i++) b->box[i] = (i / b->n / r) * r + (i % b->n) / c;
        memset(b->grid, 0, sizeof(b->grid));
        int killer = b->killer;
        b->killer = 0;
        b->budget = 200000;
        int ok = solve(b, 1, sol, 1) == 1 && b->budget > 0;
        b->killer = killer;
        if (ok) break;
    }
    (*env)->ReleaseStringUTFChars(env, jparams, p);
    if (b->killer) cages(b, sol);

    /* remove givens in random order while the solution stays single */
    int order[MAXA], givens = b->area, keep = b->area * keepPct / 100;
    memcpy(b->grid, sol, sizeof(int) * b->area);
    for (int i = 0; i < b->area; i++) order[i] = i;
    for (int i = b->area - 1; i > 0; i--) { int j = next(b) % (i + 1), t = order[i]; order[i] = order[j]; order[j] = t; }
    for (int o = 0; o < b->area && givens > keep; o++) {
        int i = order[o], v = b->grid[i];
        b->grid[i] = 0;
        b->budget = 20000;
        if (solve(b, 2, NULL, 0) != 1) b->grid[i] = v; else givens--;
    }

    int len = b->area * (b->killer ? 5 : 3);
    jint *out = calloc(len, sizeof(jint));
    for (int i = 0; i < b->area; i++) {
        out[i] = b->grid[i];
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
    jintArray result = (*env)->NewIntArray(env, len);
    (*env)->SetIntArrayRegion(env, result, 0, len, out);
    free(out);
    return result;
}
