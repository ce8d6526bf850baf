/**
 * Thrown by CryComm for a file that holds no bytes.
 */
class ZeroSizeException extends Exception
{
}
