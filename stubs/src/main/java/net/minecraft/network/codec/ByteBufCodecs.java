// Stand-in for the host (Minecraft): stream codecs for plain values.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Offers only BOOL and stringUtf8, on FriendlyByteBuf where vanilla uses ByteBuf.
 */
public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }

        @Override
        public Boolean decode(FriendlyByteBuf buffer) {
            return buffer.readBoolean();
        }
    };

    static StreamCodec<FriendlyByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public void encode(FriendlyByteBuf buffer, String value) {
                buffer.writeUtf(value, maxLength);
            }

            @Override
            public String decode(FriendlyByteBuf buffer) {
                return buffer.readUtf(maxLength);
            }
        };
    }
}
