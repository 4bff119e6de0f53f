#!/usr/bin/env python3
"""Draws the placeholder art: a solid circle on a clear square, written as a PNG.

Usage: circle.py SIZE RRGGBB OUT.png
"""
import struct
import sys
import zlib


def circle(size, rgb, out):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    c = (size - 1) / 2
    rows = []
    for y in range(size):
        row = bytearray([0])  # filter: none
        for x in range(size):
            # Coverage from 4x4 samples gives a smooth edge.
            inside = sum(
                ((x + (i + 0.5) / 4 - 0.5 - c) ** 2 + (y + (j + 0.5) / 4 - 0.5 - c) ** 2) <= (size * 0.45) ** 2
                for i in range(4) for j in range(4))
            row += bytes([r, g, b, inside * 255 // 16])
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
    png += chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b"")
    with open(out, "wb") as f:
        f.write(png)


if __name__ == "__main__":
    circle(int(sys.argv[1]), sys.argv[2], sys.argv[3])
