package app.session.contract;

/** Decrypts the encrypted fields of server responses (see app.crypto.Decryptor). */
public interface DataCrypto {
}
