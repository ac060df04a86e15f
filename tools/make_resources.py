#!/usr/bin/env python3
"""Writes the game's resource files into src/main/resources.

The art and music are missing: images are blank palette PNGs (a frame outline on a clear
ground, so that layouts can be seen) of the sizes the code implies, and each music clip is a
short silent MIDI sequence. The data that the code parses (sprite records, palettes, the map,
the texts) is written here in its plainest working form.

Container format read by app.graphics.SpriteSheet: u16 entry count, one s32 start offset per
entry, then the entries, big-endian.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def container(entries):
    head = 2 + 4 * len(entries)
    offsets, pos = [], head
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    return struct.pack('>H', len(entries)) + b''.join(struct.pack('>i', o) for o in offsets) + b''.join(entries)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def png(w, h, fw=None, fh=None):
    """A palette PNG: index 0 clear, index 1 the outline of each fw x fh frame."""
    fw, fh = fw or w, fh or h
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            row.append(1 if x % fw in (0, fw - 1) or y % fh in (0, fh - 1) else 0)
        rows.append(bytes(row))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes([0, 0, 0, 128, 128, 128])) + chunk(b'tRNS', bytes([0, 255]))
            + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b''))


def sheet(name, count, sizes=None):
    sizes = sizes or {}
    write(name, container([png(*sizes.get(i, (32, 32))) for i in range(count)]))


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def text_table(lines):
    block = ''.join(lines).encode('utf-8')
    return (struct.pack('>H', len(lines)) + bytes(len(l) for l in lines)
            + struct.pack('>i', len(block)) + block)


def sprite(width, height, parts=(), count16=False):
    head = struct.pack('>h' if count16 else '>B', len(parts)) + struct.pack('>hh', width, height)
    return head + b''.join(parts)


ABOUT = ['类型：横版动作', '', '四个关卡，每关数波敌人，', '关底有首领。',
         '打碎机关可得宝物，', '法宝用1、3键选择。', '', '进度与最高分自动保存。']
SCORES = ['第一关', '', '第二关', '', '第三关', '', '第四关', '']
STORY = ['妖魔横行，百姓不得安宁。', '少年剑客背起长剑，', '独自踏上斩妖之路。', '', '穿过山林与古城，',
         '打倒每一关的首领，', '就能还天下太平。', '', '按右软键跳过。']
ITEMS = ['\\火符', '向前喷出火焰。', '\\冰符', '冻住身前的敌人。', '\\雷符', '召雷击打全屏。',
         '\\风符', '卷起旋风。', '\\土符', '落石砸地。', '\\金符', '飞剑穿刺。', '\\木符', '藤蔓缠敌。',
         '\\神行', '快速冲刺。', '\\护身', '短时无敌。', '\\回春', '回复体力。', '\\摄魂', '定住首领。',
         '\\镇妖', '扫清全屏。', '\\天罡', '力量倍增。']
DROPS = ['\\铜钱', '加分。', '\\银两', '加分。', '\\金锭', '加分。', '\\玉佩', '加分。', '\\宝珠', '加分。',
         '\\大补丸', '体力加72。', '\\小补丸', '体力加24。', '\\仙丹', '体力加12。', '\\必杀符', '必杀槽满。']
ENDING = ['最后的首领倒下了。', '妖气散尽，天下太平。', '少年剑客收起长剑，', '回到了家乡。', '', '全剧终', '', '感谢游玩！']
HELP = (['游戏帮助', '^操作', '方向键或2、4、6、8键移动。', '快按两下方向键冲刺。', '5键或确定键攻击，',
         '命中后再按连击。', '左软键暂停。', '^法宝'] + ITEMS + ['^道具'] + DROPS
        + ['^敌人', '敌人按波次出现，', '打完一波才有下一波。', '^机关', '走近机关会打碎它，', '掉出宝物。',
           '^首领', '每关最后出现首领。', '^必杀', '7或9键发出必杀。', '^存档', '过关后自动保存进度，',
           '主菜单选择继续即可。'])


def main():
    os.makedirs(OUT, exist_ok=True)
    sheet('logo', 2, {0: (120, 60), 1: (120, 60)})
    sheet('load', 8)
    sheet('ov', 4, {i: (240, 120) for i in range(4)})
    sheet('mainmenu', 14, {1: (176, 96, 11, 12), 10: (86, 280, 86, 20), 12: (80, 20, 20, 20)})
    sheet('misc', 64, {11: (176, 96, 11, 12), 57: (80, 11, 8, 11)})
    sheet('pic', 127)
    sheet('menupub', 40)
    sheet('oh', 7)
    sheet('help', 11)
    for name, n in (('jxmap', 30), ('ol', 32), ('maphys', 13), ('oniu', 39), ('okulou', 17), ('odt', 27),
                    ('oc', 20), ('ob', 22), ('oniuyao', 21)):
        sheet(name, n)
    maps = {91, 92, 93, 94}
    write('data', container([sprite(1600, 224) if i in maps else sprite(32, 48)
                             for i in range(271)]))
    palettes = []
    for i in range(28):
        palettes.append(bytes([2]) + bytes([0, 0, 0, 128, 128, 128]))
    write('plt', container(palettes))
    width, rows = 200, 25
    tiles = bytearray(width * rows)
    for x in range(width):  # a wall above the floor band of rows 12 to 24 (y 116 to 220)
        for row in range(12):
            tiles[row * width + x] = 1
    blocks = [b''] * 5 + [bytes([width, rows]) + bytes(tiles)]
    write('mapblock', container(blocks))
    write('raw', container([text_table(ABOUT), text_table(SCORES), text_table(HELP), text_table(STORY),
                              text_table(ENDING)]))
    silent = bytes.fromhex('4d546864000000060000000100604d54726b0000000c00ff510307a120' + '8360ff2f00')
    for name in ('ma', 'mb', 'mc', 'mf', 'mi', 'mj', 'mk'):
        write(name + '.b', b'\0' + silent)


if __name__ == '__main__':
    main()
