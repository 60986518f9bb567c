// Stand-in for the host (Minecraft): the bytes of a packet on the wire.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    public FriendlyByteBuf writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return reader().get() != 0;
    }

    /** A VarInt byte length, then the UTF-8 bytes; reading refuses a string longer than maxLength characters. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // Throws IllegalArgumentException here, where Minecraft throws EncoderException.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int n = bytes.length; ; n >>>= 7) {
            written.write(n < 0x80 ? n : n & 0x7F | 0x80);
            if (n < 0x80) {
                break;
            }
        }
        written.writeBytes(bytes);
        return this;
    }

    /**
     * Decoding errors throw IllegalArgumentException here, where Minecraft throws
     * DecoderException.
     */
    public String readUtf(int maxLength) {
        int length = 0;
        for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
            b = reader().get();
            length |= (b & 0x7F) << shift;
        }
        if (length > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        byte[] bytes = new byte[length];
        reader().get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        for (int n = value; ; n >>>= 7) {
            written.write((n & ~0x7F) == 0 ? n : n & 0x7F | 0x80);
            if ((n & ~0x7F) == 0) {
                return this;
            }
        }
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
            if (shift >= 35) {
                throw new IllegalArgumentException("VarInt too big");
            }
            b = reader().get();
            value |= (b & 0x7F) << shift;
        }
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        written.writeBytes(ByteBuffer.allocate(Long.BYTES).putLong(value).array());
        return this;
    }

    public long readLong() {
        return reader().getLong();
    }

    public FriendlyByteBuf writeFloat(float value) {
        written.writeBytes(ByteBuffer.allocate(Float.BYTES).putFloat(value).array());
        return this;
    }

    public float readFloat() {
        return reader().getFloat();
    }

    public FriendlyByteBuf writeUUID(java.util.UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public java.util.UUID readUUID() {
        return new java.util.UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeResourceLocation(net.minecraft.resources.ResourceLocation id) {
        return writeUtf(id.toString(), 32767);
    }

    public net.minecraft.resources.ResourceLocation readResourceLocation() {
        return net.minecraft.resources.ResourceLocation.parse(readUtf(32767));
    }

    public void writeVec3(net.minecraft.world.phys.Vec3 vec) {
        writeLong(Double.doubleToLongBits(vec.x)).writeLong(Double.doubleToLongBits(vec.y)).writeLong(Double.doubleToLongBits(vec.z));
    }

    public net.minecraft.world.phys.Vec3 readVec3() {
        return new net.minecraft.world.phys.Vec3(Double.longBitsToDouble(readLong()), Double.longBitsToDouble(readLong()), Double.longBitsToDouble(readLong()));
    }

    /**
     * Reads see a snapshot of the bytes written before the first read, so unlike Minecraft's
     * buffer, later writes are never read back.
     */
    private ByteBuffer reader() {
        if (reading == null) {
            reading = ByteBuffer.wrap(written.toByteArray());
        }
        return reading;
    }
}
