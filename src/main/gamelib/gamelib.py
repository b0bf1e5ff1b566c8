#!/usr/bin/env python3
# Writes src/main/resources/gamelib.0, the game's content, in the packed format its readers take
# (GameLogic.openResource, the kind-99 reader, GameUtil.resetNode2 case 96, PageNodeOps.readState,
# GameLogic.readValue, PageNodeOps.loadNode). Run from the project's root:
#     python3 src/main/gamelib/gamelib.py
#
# Layout: int part size (0: one part), int total size, varint section count, one int offset per
# section (from the start of the file). A section: flag byte (0: load), int n and n varints
# (skipped), int item count, int slot-table size, then the items. An object: varint marker (0 new,
# 1 null, m >= 2 the object m - 2 counted through the items of the sections this one depends on,
# then through the objects this section has started), type byte (unless the reader knows the
# type), payload. Ints are big-endian; a varint keeps 7 bits a byte above a low "more" bit.
import io, math, os, struct, wave

SECTIONS = 51


def i32(v):
    return struct.pack('>i', v)


def var(v):
    if -64 <= v < 64:
        return bytes([(v << 1) & 0xFF])
    if -8192 <= v < 8192:
        return bytes([((v & 0x7F) << 1 | 1) & 0xFF, ((v >> 7) << 1) & 0xFF])
    return bytes([((v & 0x7F) << 1 | 1) & 0xFF, (((v >> 7) & 0x7F) << 1 | 1) & 0xFF, ((v >> 14) << 1) & 0xFF])


NULL = var(1)


class Obj:
    # A new object; name lets a later Ref point at it.
    def __init__(self, type_byte, parts, name=None):
        self.type, self.parts, self.name = type_byte, parts, name

    def emit(self, ctx):
        slot = ctx['slot']
        ctx['slot'] += 1
        out = var(0) + (b'' if self.type is None else bytes([self.type & 0xFF]))
        for part in self.parts:
            out += part.emit(ctx) if hasattr(part, 'emit') else part
        if self.name:
            ctx['names'][self.name] = slot
        return out


class Ref:
    # The named object, started earlier in the same section.
    def __init__(self, name):
        self.name = name

    def emit(self, ctx):
        return var(ctx['shared'] + ctx['names'][self.name] + 2)


def stats(x, y, w, h, shown=1):
    # GameScreen.loadStats: position, size, shown bit
    return var(x) + var(y) + var(w) + var(h) + bytes([shown])


def record(x, y, w, h, children=(), shown=1, scroll=0, clip=0, index=0):
    # GameUtil.readRecord: stats, scroll offsets, two flag bytes (the first clips the children to
    # the node, GameLogic.paintNode; the second is the index byte), then the drawn children
    return [stats(x, y, w, h, shown), var(scroll), var(0), bytes([clip, index & 0xFF]), var(len(children))] + list(children)


def contents(x, y, w, h, children, items, shown, scroll=0, clip=0, room=0, vertical=0):
    # GameLogic.copyNode: record, no headers, items in children[4] seen through a view (type 68,
    # kind 125) of the container's size, flags[1] (up and down move through the items, not left
    # and right: GameUtil.handleAction), room for at least room items
    view = Obj(68, record(0, 0, w, h)) if items or room else NULL
    return (record(x, y, w, h, children, shown, scroll, clip) + [NULL, NULL, view, bytes([vertical, 0]),
            i32(len(items)), i32(max(room, len(items)))] + list(items))


def group(x, y, w, h, children=(), items=(), shown=1, name=None, scroll=0, clip=0, room=0):
    # type 98: a container (kind 2)
    return Obj(98, contents(x, y, w, h, children, items, shown, scroll, clip, room), name)


def pager(x, y, w, h, children=(), items=(), name=None, room=0, vertical=1):
    # type 96: a list that shows one item at a time (kind 132), none chosen yet
    return Obj(96, contents(x, y, w, h, children, items, 1, room=room, vertical=vertical) + [i32(-1), bytes([0])], name)


def widget(x, y, w, h, children=(), action=0, name=None, on=0, index=0, model=NULL):
    # type 97: a widget (kind 25): record, no model, flags[1], flags[4], action code in flags[5].
    # on (flags[1]) lets fire or GameUtil.setEnabled press it (GameScreen.setFlag), and passes
    # the focus on to its model (GameScreen.resolveLeaf)
    return Obj(97, record(x, y, w, h, children, index=index) + [model, bytes([on, 0]), var(action)], name)


def rect(x, y, w, h, r, g, b, name=None):
    # type 76: a colour rectangle (kind 78)
    return Obj(76, [stats(x, y, w, h), bytes([r, g, b])], name)


def chars(s):
    # a text node's payload (kind 93), zero-terminated
    codes = [ord(c) for c in s] + [0]
    return var(len(codes)) + b''.join(var(c) for c in codes)


def text(s):
    # type 35: a text node
    return Obj(35, [chars(s)])


def font(type_byte=None):
    # metrics (type 51, kind 9) with a line height and no glyphs, and an empty glyph sheet (type
    # 37, kind 154): the glyph art is missing, so text measures and draws as blank. Inside a label
    # the type is known (None); as a section item it is type 36
    metrics = Obj(51, [Obj(None, [var(0)]), i32(0), bytes([0, 12] + [0] * 15)])
    return Obj(type_byte, [metrics, Obj(37, [Obj(None, [var(0)]), NULL])])


def integer(v):
    # type 5: an Integer
    return Obj(5, [i32(v)])


def colour(r, g, b):
    # type 20: a colour, short[3]
    return Obj(20, [bytes([r, g, b])])


def sheet(frames):
    # type 37 (kind 154): a picture sheet with frames of no size and no image: the art is
    # missing, so nothing is drawn (GameUtil.drawImageAt stops at a zero width)
    return Obj(37, [Obj(None, [var(frames)] + [var(0)] * (8 * frames)), NULL])


def sprite(x, y, w, h, frames, name=None):
    # type 90: a picture that shows one frame of a sheet at a time (kind 119): stats, no image,
    # one style byte, the sheet, the frame
    return Obj(90, [stats(x, y, w, h), NULL, bytes([0]), sheet(frames), i32(0)], name)


def label(x, y, w, h, s, lines=0, name=None):
    # type 71: a label (kind 57): stats, its text, the font, then style bytes; lines 1 wraps
    return Obj(71, [stats(x, y, w, h), Obj(None, [chars(s)]), font(), bytes([0]), var(0), bytes([lines])], name)


def scroller(x, y, w, h, items=(), room=0, name=None):
    # a container (kind 2) with a content area and a scroll bar with its two arrows
    # (GameScreen.setContent, PageNodeOps.layoutRows)
    bar = group(0, 0, 8, h, [widget(0, 0, 8, 8), widget(0, h - 8, 8, 8)])
    return group(x, y, w, h, [group(0, 0, w, h), bar], items, name=name, room=room)


def textbox(x, y, w, h, name=None):
    # a scroller for a text: its label wraps the lines
    return scroller(x, y, w, h, [label(0, 0, w, h, '', 1)], name=name)


def timeline(items):
    # type 85: a clock (kind 26) at time 0, not repeating, normal speed, driving items
    return Obj(85, [i32(0), bytes([0]), i32(65536), i32(len(items))] + items)


def animation(target, keys, channel=0):
    # type 88: key frames (kind 23) for target on a channel (what they move, GameLogic.applyPatch;
    # 0 moves nothing): count, channels, value size, shift, blend, period, unused, the frame
    # times, then the values
    return Obj(88, [target, i32(channel), bytes([1]), Obj(None, [var(len(keys))] + [var(k) for k in keys])])


STILL = [1, 1, 2, 0, 0, 0, 0, 0, 0]  # one frame, one channel: the value 0 from the start


def screen(children, left=0, right=0):
    # items 0 to 2 of a screen: the screen, holding its two soft keys, and the soft keys again
    # (PageNodeOps.relinkButtons); a soft key shows its word in a label, and its action comes
    # from the data or from the screen
    keys = [widget(0, 296, 80, 24, [label(0, 0, 80, 24, '')], left, 'left', 1),
            widget(160, 296, 80, 24, [label(0, 0, 80, 24, '')], right, 'right', 1)]
    return [widget(0, 0, 240, 320, list(children) + keys), Ref('left'), Ref('right')]


def splash(r, g, b):
    # sections 17 and 18 (kinds 116 and 153): 0 the screen, shown for three seconds; 1 and 2
    # the soft keys
    return screen([rect(0, 0, 240, 320, r, g, b)])


def title():
    # section 16, the title (kind 66): 0 the screen, 1 and 2 the soft keys, 3 the clock that
    # slides the logo in (GameLogic.updateWidget writes its last two key frames), 4 the bar
    # under it
    keys = [3, 2, 2, 0, 1, 0, 0, 0, 0, 0, 20, -60, 20, 0, 20, 0]
    return screen([rect(0, 0, 240, 320, 0, 0, 96), rect(20, 0, 200, 60, 255, 255, 0, name='logo')]) + [
        timeline([animation(Ref('logo'), keys)]), widget(0, 280, 240, 40)]


def tone():
    # a tenth of a second of an 880 Hz tone as a WAV file (8 kHz, 8 bits): the game's own sounds
    # are missing
    data = io.BytesIO()
    with wave.open(data, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(128 + round(60 * math.sin(2 * math.pi * 880 * i / 8000)) for i in range(800)))
    return data.getvalue()


def sounds(n):
    # a sound bank: n sounds (type 83, kind 109, content type 0 = audio/x-wav), all the same
    wav = tone()
    return [Obj(83, [i32(0), i32(len(wav)), wav], name='sound')] + [Ref('sound')] * (n - 1)


def main_menu():
    # section 19, the main menu (kind 164): 0 the screen, 1 and 2 the soft keys, 3 the entries:
    # play (1, the choice of a game), help (-19), statistics (8), options (-18) and more games
    # (-23, which GameUtil.handleCommand takes out while the JAD names no product of section 2)
    items = [entry('Play', 1), entry('Help', -19), entry('Statistics', 8), entry('Options', -18),
             entry('More games', -23)]
    return screen([rect(0, 0, 240, 320, 0, 64, 0), entries(items, 'entries', 140)]) + [Ref('entries')]


def help_topics():
    # section 20, help (kind 30, GameScreen.createItem -19; GameLogic.updateWidget, GameUtil.
    # handleCommand, PageNodeOps.handleEvent): 0 the screen with 3 its title, 4 the topics (up to
    # five) and 5 the text box that shows the chosen topic's text, 6 to 10; 1 and 2 the soft keys
    topics = [('Blackjack', 'Come closer to 21 than the dealer without going over. Pictures count 10, an ace '
                            '1 or 11. The dealer draws below 17. A blackjack pays 3 to 2, a win 1 to 1. '
                            'Double: one card on twice the bet. Split: a pair makes two hands. Insurance '
                            'against the dealer\'s ace costs half the bet and pays 2 to 1.'),
              ('Poker', 'Five-card draw, deuces wild. Hold the cards you keep and draw the others. From '
                        'three of a kind up the hand pays: straight, flush, full house, four of a kind, '
                        'straight flush, five of a kind, wild royal, four deuces, royal flush.'),
              ('Keys', 'Up and down move, fire chooses, the right soft key goes back. At a table the right '
                       'soft key opens its menu, * the rules, and 1 to 5 hold a poker card.')]
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, 'Help', name='title'),
                   entries([entry(t, 0) for t, _ in topics], 'topics', 20), textbox(0, 60, 240, 230, name='box')],
                  right=-61) + [Ref('title'), Ref('topics'), Ref('box')] + [text(s) for _, s in topics] + [NULL] * 2


def pages():
    # section 25, the text pages (kind 8): 0 the screen with 3 its title, 4 its page list (its
    # entry takes fire and sends -61, back, as every page's left soft key does) and 5 its text
    # box; 1 and 2 the soft keys, whose actions the page sets through 7 and 6 (the right one
    # answers yes); the titles and texts that each page names (GameScreen.createItem) at 8 to 19:
    # 8 and 14 the exit (-21), 9 and 15 the exit while a hand is in play (11), 10 and 16 the main
    # menu while a hand is in play (2), 11 and 17 the other game while a hand is in play (28, 62),
    # 13 and 19 the reset (-33); 12 and 18 no page uses; 25 and 26 for the more-games links
    # (GameLogic.createPart -28, -29)
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, '', name='title'),
                   entries([entry('', -61)], 'list', 20), textbox(0, 60, 240, 230, name='box')]) + [
            Ref('title'), Ref('list'), Ref('box'), Ref('right'), Ref('left'),
            text('Exit'), text('Exit'), text('Main menu'), text('Other game'), NULL, text('Reset'),
            text('Exit the game? Your progress is saved.'),
            text('A hand is in play. Exit the game? Your progress is saved.'),
            text('A hand is in play. Leave it for the main menu?'),
            text('A hand is in play. Leave it for the other game?'), NULL,
            text('Reset all progress: the statistics, the money and the options?'),
            NULL, NULL, NULL, NULL, NULL, text('More games'), text('Open the page?')]


def statistics():
    # section 28, the statistics (kind 22): 0 the screen with 3 its title, 4 the three pages
    # (both games, blackjack, poker), 5 the rows a page fills and 6 a note; 1 and 2 the soft
    # keys; 7 to 15 the rows (a caption and a value); 16 to 31 the captions, 32 to 38 the level
    # names and 39 to 41 the game names (GameLogic.updateWidget)
    pages = [entry('All', 0), entry('Blackjack', 0), entry('Poker', 0)]
    rows = [widget(0, 0, 240, 16, [label(0, 0, 160, 16, ''), label(160, 0, 80, 16, '')]) for _ in range(9)]
    captions = ['Money', 'Best', 'Worst', 'Level', 'Hands', 'Favourite', 'Most played', 'Games',
                'Won %', 'Best win', 'Total', 'Best streak', 'Played', 'Blackjacks', 'Busts', 'Time']
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, 'Statistics', name='title'),
                   entries(pages, 'pages', 20), scroller(0, 60, 240, 160, name='rows', room=9),
                   widget(0, 230, 240, 40, name='note')], right=-68) + [
        Ref('title'), Ref('pages'), Ref('rows'), Ref('note')] + rows + [text(c) for c in captions] + [
        text('Level %d' % n) for n in range(1, 8)] + [text('None'), text('Blackjack'), text('Poker')]


def notice():
    # section 24, a notice (kind 106, GameLogic.createPart -24): 0 the screen with 3 its title
    # and 4 its text box; 1 and 2 the soft keys; 6 and 7 the soft keys' words; 12 the title and
    # 14 the text that the notice names: the catalogue button of an offer whose catalogue link
    # is not set (PageNodeOps.handleEvent kind 103)
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, '', name='title'),
                   textbox(0, 30, 240, 250, name='box')]) + [
        Ref('title'), Ref('box'), NULL, text('Back'), text('Select'), NULL, NULL, NULL, NULL,
        text('Catalogue'), NULL, text('This game has no catalogue page.')]


def more_games():
    # section 42, more games (kind 103, GameLogic.updateWidget, GameUtil.handleCommand,
    # PageNodeOps.handleEvent, GameScreen.handleAction): 0 the screen with 3 its title, 4 the
    # offers (a row each: two labels; up and down move through them, fire (-40) takes the button
    # shown), 5 the buttons' row (moved under the text), 6 and 7 the buy
    # and catalogue buttons (the code sets their actions and keeps those whose links are set),
    # 9 the chosen offer's text and 10 its price; 11 the number of offers, then for each offer
    # 12 its product id (as in MG_PRODUCTS and MG_BUYURI_<id>), 16 its price, 20 its text, 24
    # and 28 holders (type 53) of the words its row shows.
    # Keys go up from the focused offer through its parents, so the offers lie inside the
    # buttons' row: left and right reach it and press the button with that key (flags[4], the
    # row's shortcut search in GameUtil.handleAction): left buy, right catalogue
    offers = [('game1', 'Game one', 'A card game.'), ('game2', 'Game two', 'A dice game.')]
    rows = [widget(0, 0, 240, 40, [label(0, 0, 160, 40, ''), label(160, 0, 80, 40, '')], -40, on=1) for _ in offers]
    buttons = [Obj(97, record(0, 0, 100, 20, [label(0, 0, 100, 20, w)]) + [NULL, bytes([1, k]), var(0)], w)
               for w, k in (('Buy', 3), ('Catalogue', 4))]
    listing = pager(0, -110, 240, 40, arrows(), rows, name='offers')
    panel = group(0, 80, 240, 200, [label(4, 0, 232, 16, '', 1, name='text'), label(4, 20, 232, 16, '', name='price'),
                                    pager(0, 60, 240, 20, arrows() + [listing], buttons, name='row', room=2)])
    holder = lambda s: Obj(53, [stats(0, 0, 0, 0, 0), text(s), bytes([0])])
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, 'More games', name='title'), panel],
                  right=-68) + [
        Ref('title'), Ref('offers'), Ref('row'), Ref('Buy'), Ref('Catalogue'), NULL, Ref('text'), Ref('price'),
        integer(len(offers))] + [text(o[0]) for o in offers] + [NULL] * 2 + [
        text('free') for o in offers] + [NULL] * 2 + [text(o[2]) for o in offers] + [NULL] * 2 + [
        holder(o[1]) for o in offers] + [NULL] * 2 + [holder('') for o in offers] + [NULL] * 2


def options():
    # section 22, the options (kind 163, GameUtil.handleCommand, PageNodeOps.handleEvent,
    # GameScreen.handleAction): 0 the screen with 3 its title and 4 its rows; 1 and 2 the soft
    # keys; 5 the sound (off -49, on -48) and 6 the tables' welcome message (the first time -57,
    # always -58, never -59): pagers whose chosen entry sends its action. A row's index byte says
    # what it is (GameUtil.dispatchEvent): -2 a caption and such a pager, -1 a command (the
    # version, -20; the reset of all progress, -33, which GameUtil.handleCommand takes out over a
    # table's menu), which offers the left soft key and sends its action on fire
    def row(s, items, name):
        choices = pager(100, 0, 140, 40, arrows(), items, name=name, vertical=0)
        return widget(0, 0, 240, 40, [label(0, 0, 100, 40, s), choices], on=1, index=-2, model=Ref(name))
    rows = [row('Sound', [entry('Off', -49), entry('On', -48)], 'sound'),
            row('Welcome', [entry('First time', -57), entry('Always', -58), entry('Never', -59)], 'welcome'),
            widget(0, 0, 240, 40, [label(0, 0, 240, 40, 'Version')], -20, on=1, index=-1),
            widget(0, 0, 240, 40, [label(0, 0, 240, 40, 'Reset')], -33, on=1, index=-1)]
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, 'Options', name='title'),
                   pager(0, 30, 240, 240, arrows(), rows, name='rows')], right=-61) + [
        Ref('title'), Ref('rows'), Ref('sound'), Ref('welcome')]


def version():
    # section 21, the version (kind 127, GameUtil.handleCommand): 0 the screen with 3 its title
    # and 4 the text box that shows 6, the version (with "-Error" when MIDlet-Version differs),
    # and 7; 1 and 2 the soft keys
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, 'Version', name='title'),
                   textbox(0, 30, 240, 250, name='box')], right=-61) + [
        Ref('title'), Ref('box'), NULL, text('Version '), text('')]


# The sections each section's back-references count through first (PageNodeOps.collectDependencies).
DEPS = {4: [3], 6: [5], 7: [5], 8: [7], 9: [7], 10: [8], 11: [9], 19: [48, 47, 44, 45, 4],
        27: [47, 44, 45, 3], 45: [44], 46: [44], 47: [12], 48: [12], 49: [12], 50: [13]}
for k in (16, 17, 18, 20, 21, 22, 23, 24, 25, 26, 28, 30, 31):
    DEPS[k] = [47, 44, 45, 4]
DEPS[29] = [3, 47, 49, 44, 46]
for k in (32, 33, 34, 35, 36):
    DEPS[k] = [3, 47, 49, 44, 46, 29]
DEPS[38] = [39, 50, 3, 47, 49, 44, 46, 29]
DEPS[40] = [48, 41, 3, 47, 49, 44, 46, 29, 37]
DEPS[42] = [47, 44, 45, 4, 43]  # 43: the kind-81 pool's values[0]


def entry(s, action, w=100, h=40):
    # a menu entry: a widget holding its label, sending action when chosen
    return widget(0, 0, w, h, [label(0, 0, w, h, s)], action, name=s, on=1)


def arrows():
    # a pager's tab, which holds its items, and its two arrows (GameLogic.setPosIfChanged; the
    # arrows light up as widgets, and the tab is a widget so that it lets the arrow keys pass)
    return [widget(0, 0, 0, 0), widget(0, 0, 0, 0, [widget(0, 0, 8, 8, [rect(0, 0, 8, 8, 255, 255, 255)]),
                                                     widget(0, 0, 8, 8, [rect(0, 0, 8, 8, 255, 255, 255)])])]


def entries(items, name, y=40, room=0):
    # entries shown one at a time between two arrows (GameLogic.setPosIfChanged)
    return pager(0, y, 240, 40, arrows(), items, name=name, room=room)


def sound_question():
    # section 27, the first question (kind 98): 0 the screen, 1 and 2 the soft keys, 3 the
    # answers (sound on, -48, or off, -49), 4 the text box and 9 its text
    return screen([entries([entry('Sound on', -48), entry('Sound off', -49)], 'answers'),
                   textbox(0, 100, 240, 100, name='box')]) + [Ref('answers'), Ref('box'),
            NULL, NULL, NULL, NULL, text('Sound?')]


def table():
    # section 29, the screen both tables share (kinds 124 and 159, GameScreen.initLinks,
    # GameUtil.bindControls, PageNodeOps.setupBase, GameUtil.buildScreen; it lies over the table,
    # which draws its own cloth): 0 the screen, 1 and 2 the soft keys (a label first: GameUtil.
    # setLabelText passes a kind-60 key's text to it; they lie in the screen, up which their
    # action goes), 3 the bankroll, 4 the bet, 5 the mark
    # beside the bet, 6 the layer the table's dialogs open in, 7 to 10 and 26 to 32 the titles and
    # texts of the messages at a round's start, 12 to 16 the soft keys' words, 33 and 34 the
    # bankroll's fonts.
    # The key that closes a dialog (fire, 5) goes up the focus chain to the table (GameUtil.
    # handleKeyPress), so the dialogs and the containers that hold them are groups: a widget on
    # the way would take the key for itself (GameUtil.handleEvent, kind 25).
    screen = group(0, 0, 176, 220, [label(4, 4, 80, 16, 'bankroll', name='bankroll'),
                                   label(100, 4, 60, 16, 'bet', name='bet'),
                                   rect(164, 6, 8, 8, 255, 255, 0, name='mark'),
                                   widget(0, 196, 60, 24, [label(0, 0, 60, 24, 'select')], name='left', on=1),
                                   widget(116, 196, 60, 24, [label(0, 0, 60, 24, 'menu')], name='right', on=1),
                                   group(0, 0, 176, 220, name='layer')])
    items = [screen, Ref('left'), Ref('right'), Ref('bankroll'), Ref('bet'), Ref('mark'), Ref('layer')]
    items += [text('broke'), text('no money left'), text('broke'), text('no money left'), NULL]
    items += [text('back'), text('ok'), NULL, text('menu'), text('select')]
    items += [NULL] * 9 + [text('broke')] + [text('new level')] * 6
    items += [font(36), font(36)]
    return items


# The chip stacks (kind 12) stand at fixed places on their table (GameLogic.getColor, GameUtil.
# getDelay) and are drawn as pictures (PageNodeOps.paintNode, GameUtil.drawImageAt), which are
# missing: a table scrolls its content AWAY to the left and clips it to itself, and everything on
# it that is shown is moved right by the same amount, so the stacks stay out of sight.
AWAY = 1000


def cloth(places, w=60, h=30):
    # a table's cloth and where the cards of each hand go: the card art is missing, so a
    # rectangle marks the place
    return [rect(AWAY, 0, 176, 220, 0, 80, 0)] + [rect(AWAY + x, y, w, h, 0, 128, 0) for x, y in places]


def blackjack():
    # section 38, the blackjack table (kind 3, GameLogic.updateWidget, GameScreen.fillList): 0 the
    # table, 2 to 4 the boxes round the totals 5 to 7 (player, split hand, dealer), 8 to 11 the
    # totals' colours, 12 to 17 the totals' clocks, 18 to 23 the commands (bet, deal, double,
    # hit, split, stand), 24 to 29 where each hand's cards start (x, y: player, split hand,
    # dealer), 30 to 37 the results (GameLogic.handleCommand, mode 7), 38 to 41 the messages
    # (text, insurance, even money, title),
    # 48 and 49 bust and blackjack, 1 and 50 the welcome's text and title
    hands = [(10, 110), (90, 110), (60, 40)]
    boxes = [group(AWAY + x, y + 34, 40, 16, [label(0, 0, 40, 16, 'total', name='total%d' % i)], name='box%d' % i)
             for i, (x, y) in enumerate(hands)]
    items = [group(0, 0, 176, 220, cloth(hands) + boxes, name='table', scroll=AWAY, clip=1), text('place your bet')]
    items += [Ref('box%d' % i) for i in range(3)] + [Ref('total%d' % i) for i in range(3)]
    items += [colour(255, 255, 255), colour(0, 255, 0), colour(255, 255, 0), colour(255, 0, 0)]
    items += [timeline([]) for i in range(6)]
    items += [entry(w, a, 100, 16) for w, a in [('bet', 65), ('deal', 13), ('double', 14), ('hit', 15),
                                                 ('split', 18), ('stand', 19)]]
    items += [integer(v) for x, y in hands for v in (AWAY + x, y)]
    items += [text(w) for w in ('win', 'lose', 'win', 'push', 'bust', 'blackjack', 'dealer blackjack',
                                'insurance pays')]
    items += [text('out of money'), text('insurance %'), text('even money %'), text('blackjack')]
    items += [NULL] * 6
    items += [text('bust'), text('blackjack'), text('blackjack')]
    return items


def message():
    # section 35, a message (kind 54, GameUtil.initForm, GameUtil.handleCommand): 0 the frame, 1
    # the body, 2 the text box that shows the text (it takes the focus), 4 the title
    frame = group(12, 40, 152, 140, [rect(0, 0, 152, 140, 0, 0, 96), group(0, 0, 152, 140, name='body'),
                                    label(4, 4, 144, 16, 'title', name='title'),
                                    textbox(4, 24, 120, 96, name='box')])
    return [frame, Ref('body'), Ref('box'), NULL, Ref('title')]


def commands():
    # section 32, the list of the commands a table offers now (kind 118, GameUtil.initForm,
    # GameUtil.handleCommand, GameScreen.fillList puts the table's command entries in it): 0 the
    # frame, 1 its background, 2 the list (room for four; its first child holds the entries, its
    # second is the scroll mark)
    body = group(0, 0, 100, 40, [rect(0, 0, 100, 40, 0, 0, 96)], name='body')
    listing = pager(4, 4, 92, 32, arrows(), name='list', room=4)
    frame = group(38, 160, 100, 40, [body, listing])
    return [frame, Ref('body'), Ref('list')]


def question():
    # section 36, a yes-or-no question (kind 52, GameUtil.initForm, GameUtil.handleCommand: the
    # table's insurance): 0 the frame, 1 its body, 2 the answers (5 yes and 6 no, which take the
    # question's two actions), 3 the text box that shows the question
    answers = pager(4, 64, 120, 16, arrows(), [entry('yes', 0, 60, 16), entry('no', 0, 60, 16)], name='answers',
                    vertical=0)
    frame = group(24, 60, 128, 84, [rect(0, 0, 128, 84, 0, 0, 96), group(0, 0, 128, 84, name='body'),
                                   textbox(4, 4, 120, 56, name='box'), answers])
    return [frame, Ref('body'), Ref('answers'), Ref('box'), NULL, Ref('yes'), Ref('no')]


def result():
    # section 34, a round's result (kind 147, GameUtil.initForm, GameLogic.updateWidget, GameUtil.
    # handleCommand): 0 the frame, 1 its body, 2 the label that shows the result (centred in its
    # parent, the body), 3 the clock that keeps it up for two seconds
    body = group(0, 0, 128, 40, [label(4, 12, 120, 16, 'result', name='said')], name='body')
    frame = group(24, 90, 128, 40, [rect(0, 0, 128, 40, 0, 0, 96), body])
    return [frame, Ref('body'), Ref('said'), timeline([])]


def bet():
    # section 33, the bet (kind 41, GameUtil.initForm, GameLogic.updateWidget, GameUtil.
    # handleCommand, GameScreen.updateRow, PageNodeOps.handleEvent kind 91): 0 the frame, 1 its
    # body (it takes the focus; like the frame it is a widget, which lets up and down through to
    # the bet, where a focused group would keep them, and sends 73, the bet, on fire), 2 the title, 3 and 4 the least and the most, 5 the bet, 6 and 7
    # the marks for up and down (three frames: off, on, out of reach), 8 the title's word and 9 to
    # 15 what follows it in brackets, by level; 16 to 24 the tops of the bet's ranges and 25 to 33
    # the step in each
    frame = widget(24, 50, 128, 100, [rect(0, 0, 128, 100, 0, 0, 96), widget(0, 0, 128, 100, action=73, name='body', on=1),
                                    label(4, 4, 120, 16, 'bet', name='title'),
                                    label(4, 76, 40, 16, 'least', name='least'),
                                    label(84, 76, 40, 16, 'most', name='most'),
                                    label(44, 40, 40, 16, 'bet', name='amount'),
                                    sprite(56, 24, 16, 12, 3, name='up'), sprite(56, 60, 16, 12, 3, name='down')])
    items = [frame, Ref('body'), Ref('title'), Ref('least'), Ref('most'), Ref('amount'), Ref('up'), Ref('down'),
             text('bet')] + [text('level %d' % i) for i in range(7)]
    items += [integer(v) for v in (10, 50, 100, 500, 1000, 5000, 10000, 50000, 100000)]
    items += [integer(v) for v in (1, 5, 10, 50, 100, 500, 1000, 5000, 10000)]
    return items


def poker():
    # section 40, the poker table (kind 94, GameLogic.updateWidget and updateTurn, GameUtil.
    # buildSlots and updateButtons, GameScreen.fillList): 0 the table, 1 the line that names the
    # hand (GameLogic.updateTurn; kind 0 measures the group it lies in), 2 and 60 the welcome's
    # text and title, 3 to 7 the marks and 8 to 12 the words under the held cards, 13 and 14 the
    # commands (deal or draw, bet), 15, 26 and 32 the clocks that move the cards, the held cards
    # and the winning cards, 16 to 20 the cards' moves, 21 to 25 the places of the five cards,
    # 27 to 31 the hold shading (channel 102), 33 to 37 the winning cards' moves, 39 to 41 the
    # results (no win, a win that is scheduled, a win), 42 to 59 the lines under the hand (1 and 16 to 17 during the round, 5 no win, 6
    # to 15 the winning hands by class, from three of a kind up to the royal flush)
    places = [(8 + 33 * i, 90) for i in range(5)]
    cards = [group(x, y, 30, 40, [rect(0, 0, 30, 40, 0, 128, 0)], name='place%d' % i) for i, (x, y) in enumerate(places)]
    marks = [rect(x, y + 44, 30, 4, 255, 255, 0, name='mark%d' % i) for i, (x, y) in enumerate(places)]
    held = [label(x, y + 50, 30, 16, 'hold', name='held%d' % i) for i, (x, y) in enumerate(places)]
    line = group(8, 160, 160, 16, [label(0, 0, 160, 16, 'hand', name='line')])
    table = group(0, 0, 176, 220, [rect(0, 0, 176, 220, 0, 80, 0)] + cards + marks + held + [line])
    items = [table, Ref('line'), text('hold the cards you like')]
    items += [Ref('mark%d' % i) for i in range(5)] + [Ref('held%d' % i) for i in range(5)]
    items += [entry('deal', 56, 100, 16), entry('bet', 65, 100, 16)]
    items += [timeline([])] + [animation(NULL, STILL) for i in range(5)]
    items += [Ref('place%d' % i) for i in range(5)]
    items += [timeline([])] + [animation(NULL, STILL, 102) for i in range(5)]
    items += [timeline([])] + [animation(NULL, STILL) for i in range(5)]
    items += [NULL, text('no win'), text('big win'), text('win')]
    hands = ['three of a kind', 'straight', 'flush', 'full house', 'four of a kind', 'straight flush',
             'five of a kind', 'wild royal flush', 'four deuces', 'royal flush']
    items += [text('poker'), text('bet up to %'), text('poker'), text('poker'), text('poker'), text('no win')]
    items += [text(h) for h in hands] + [text('choose the cards to hold'), text('draw')]
    items += [text('poker')]
    return items


def pause_menu():
    # section 23, the menu a table's right soft key opens (kind 29 at blackjack, kind 14 at poker,
    # GameScreen.createItem 23, 25, 57, 59; GameUtil.handleCommand): 0 the screen, 1 and 2 the soft
    # keys, 3 its title, 4 its entries: back to the table, the other game (action 1, which the code
    # sets to 26, 27, 60 or 61), the main menu (2, which GameLogic.refreshView sets to -68 when no
    # bet is at stake), the options (-18; opened here they hold no reset, GameUtil.handleCommand
    # kind 163) and exit (-21, which the code sets to 11 while a hand is played; its question's
    # yes saves and ends the game); 5 and 6 the entry that blackjack and poker put third, their
    # rules (24 and 58)
    items = [entry('Resume', -61), entry('Other game', 1), entry('Options', -18), entry('Main menu', 2),
             entry('Exit', -21)]
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, 'Menu', name='title'),
                   entries(items, 'entries', room=6)], right=-61) + [
        Ref('title'), Ref('entries'), entry('Rules', 24), entry('Rules', 58)]


def rules(game):
    # sections 30 and 31, a game's rules (kind 120, GameScreen.createItem 24 and 58; GameUtil.
    # handleCommand lays out the rows): 0 the screen, 1 and 2 the soft keys, 3 its title, 4 the
    # rows
    rows = [label(0, 0, 232, 16, game + ' rules.')]
    return screen([rect(0, 0, 240, 320, 0, 0, 64), label(0, 0, 240, 20, 'Rules', name='title'),
                   scroller(0, 30, 240, 250, rows, name='rows')], right=-61) + [Ref('title'), Ref('rows')]


def game_choice():
    # section 26, the choice of a game (kind 43, GameScreen.createItem 1, 26, 27, 60, 61; GameUtil.
    # handleCommand sets the entries' actions 4 and 3 to the game chosen, or to 7, back to the
    # menu, for the game being played): 0 the screen, 1 and 2 the soft keys, 3 the entries
    return screen([rect(0, 0, 240, 320, 0, 0, 64),
                   entries([entry('Blackjack', 4), entry('Poker', 3)], 'entries')], right=-61) + [Ref('entries')]


CONTENT = {
    0: [rect(0, 0, 240, 320, 0, 96, 0)],  # the first screen
    27: sound_question(),
    18: splash(96, 0, 0),
    17: splash(0, 96, 96),
    16: title(),
    19: main_menu(),
    25: pages(),
    28: statistics(),
    20: help_topics(),
    24: notice(),
    22: options(),
    47: [font(36), font(36)],  # a focus row's caption font: 0 without the focus, 1 with it
    21: version(),
    1: [widget(0, 296, 240, 24, [rect(0, 296, 240, 24, 64, 64, 64)])],  # the soft-key bar (kind 146)
    6: sounds(18),  # the menu's sounds (GameUtil.setPlayerState)
    29: table(),
    38: blackjack(),
    # section 15, the cards' pictures for the card slots (kind 50, GameLogic.loadChildren): 0 and
    # 1 the face figures, 2 and 3 the fronts, 4 and 5 the ranks and suits, 6 the back
    15: [sheet(16), sheet(16), sheet(2), sheet(2), sheet(30), sheet(30), sheet(2)],
    # section 14, the chips of the blackjack table's stacks (GameUtil.handleCommand kind 3): 0 the
    # stack's foot, 1 to 10 a chip for each value; pictures, so kept out of sight (AWAY)
    14: [rect(0, 0, 12, 10, 0, 0, 0)] + [rect(0, 0, 11, 9, 255, 0, 0)] * 10,
    35: message(),
    32: commands(),
    36: question(),
    34: result(),
    33: bet(),
    40: poker(),
    10: sounds(18),  # the blackjack table's sounds
    11: sounds(18),  # the poker table's sounds
    23: pause_menu(),
    30: rules('Blackjack'),
    31: rules('Poker'),
    26: game_choice(),
    # section 2, the "more games" products this build offers, by id (GameUtil.handleCommand kind
    # 107: more games shows while MG_PRODUCTS names one of them)
    2: [text('game1,game2')],
    42: more_games(),
}


def section(k):
    items = CONTENT.get(k, [])
    ctx = {'slot': 0, 'names': {}, 'shared': sum(len(CONTENT.get(d, [])) for d in DEPS.get(k, []))}
    body = b''.join(i.emit(ctx) if hasattr(i, 'emit') else i for i in items)
    return bytes([0]) + i32(0) + i32(len(items)) + i32(ctx['slot']) + body


def build():
    head = 8 + len(var(SECTIONS)) + 4 * SECTIONS
    offsets, blob = [], b''
    for k in range(SECTIONS):
        offsets.append(head + len(blob))
        blob += section(k)
    total = head + len(blob)
    return i32(0) + i32(total) + var(SECTIONS) + b''.join(i32(o) for o in offsets) + blob


if __name__ == '__main__':
    out = os.path.join(os.path.dirname(__file__), '..', 'resources', 'gamelib.0')
    with open(out, 'wb') as f:
        f.write(build())
